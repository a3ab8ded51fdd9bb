/*
 * Declares the mod's server-side configuration as a Forge config spec built once in a static
 * initializer. Values are grouped into three sections, explosion base values, shockwave effects
 * and gameplay toggles, and each is read at runtime through its handle's get(), as the torex
 * manager does for the two gameplay switches.
 */
package com.selmerix.wmd.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ServerConfig {

    /**
     * Shared builder that every handle below is defined on, so the order of push, define and pop
     * calls sets the section layout of the built spec.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Final spec assigned only after every section has been defined and popped, so it includes all
     * handles declared here.
     */
    public static final ForgeConfigSpec SPEC;

    // --- ExplosionBaseValues Category ---
    public static final ForgeConfigSpec.DoubleValue BASE_SHOCKWAVE_SPEED;
    public static final ForgeConfigSpec.DoubleValue BASE_INITIAL_SHOCKWAVE_SPEED;
    public static final ForgeConfigSpec.DoubleValue BASE_THERMAL_RADIUS;
    public static final ForgeConfigSpec.DoubleValue BASE_AFTERMATH_SECONDS;

    // --- Shockwave Effects Category ---
    public static final ForgeConfigSpec.DoubleValue BASE_SHOCKWAVE_DAMAGE_RADIUS;
    public static final ForgeConfigSpec.DoubleValue BASE_SHOCKWAVE_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue MAX_SHOCKWAVE_KNOCKBACK;
    public static final ForgeConfigSpec.DoubleValue SHOCKWAVE_KNOCKBACK_SPEED_FACTOR;

    // --- Gameplay Category ---
    public static final ForgeConfigSpec.BooleanValue ENABLE_FALLOUT;
    public static final ForgeConfigSpec.BooleanValue ENABLE_DESTRUCTION;

    static {
        // --- Explosion Base Values Section ---
        BUILDER.comment("WMD Explosion Base Values for 1kt").push("explosion_base_values");
        
        // Each defineInRange call sets a key, a default and inclusive bounds; for example, this
        // speed defaults to 10.0 and is bounded to 1.0 through 100.0.
        BASE_SHOCKWAVE_SPEED = BUILDER.comment("How fast the shockwave is when the shockwave has traveled its distance in ticks (In blocks per second).")
                .defineInRange("baseShockwaveSpeed", 10.0, 1.0, 100.0);
        BASE_INITIAL_SHOCKWAVE_SPEED = BUILDER.comment("How fast the shockwave moves at the start of the explosion (In blocks per second).")
                .defineInRange("baseInitialShockwaveSpeed", 160.0, 10.0, 800.0);
        BASE_THERMAL_RADIUS = BUILDER.comment("How far the thermal effects reach (In blocks).")
                .defineInRange("baseThermalRadius", 200.0, 10.0, 2000.0);
        BASE_AFTERMATH_SECONDS = BUILDER.comment("How many extra seconds the mushroom cloud lingers after the explosion finishes.")
                .defineInRange("baseAftermathSeconds", 100.0, 0.0, 900.0);
        BUILDER.pop();

        // --- Shockwave Effects Section ---
        BUILDER.comment("WMD Shockwave Effects").push("shockwave");

        BASE_SHOCKWAVE_DAMAGE_RADIUS = BUILDER.comment("How far the shockwave can reach and deal damage (In blocks).")
                .defineInRange("baseShockwaveDamageRadius", 600.0, 50.0, 5000.0);
        BASE_SHOCKWAVE_DAMAGE = BUILDER.comment("How much damage the shockwave deals at point-blank range (In half hearts).")
                .defineInRange("baseShockwaveDamage", 50.0, 1.0, 1000.0);
        MAX_SHOCKWAVE_KNOCKBACK = BUILDER.comment("The maximum distance any entity can be knocked back (in blocks per tick).")
                .defineInRange("maxShockwaveKnockback", 10.0, 1.0, 50.0);
        // This is a small multiplier with default 0.015 and bounds 0.001 through 0.1; the formula
        // that uses it is not in this class.
        SHOCKWAVE_KNOCKBACK_SPEED_FACTOR = BUILDER.comment("This controls how much the shockwave speed affects knockback strength.")
                .defineInRange("shockwaveKnockbackSpeedFactor", 0.015, 0.001, 0.1);

        BUILDER.pop();

        BUILDER.comment("WMD Gameplay").push("gameplay");
        
        // These plain boolean switches have no range and default to true; createExplosion reads
        // them at detonation time to decide whether fallout and destruction run.
        ENABLE_FALLOUT = BUILDER.comment("Dictates if a fallout zone are created when a nuke explodes.")
                .define("enableFallout", true);
        ENABLE_DESTRUCTION = BUILDER.comment("Dictates if terrain destruction should be applied when a nuke explodes.")
                .define("enableDestruction", true);

        BUILDER.pop();


        // Must stay the last step: handles defined after build would not be part of SPEC.
        SPEC = BUILDER.build();
    }
}

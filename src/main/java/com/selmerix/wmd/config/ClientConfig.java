/*
 * Builds the client-side Forge config spec: a static initializer opens one named section at a time
 * with push, defines each value with its default and allowed range, then closes the section with
 * pop. After the last section is closed, SPEC is built from the shared BUILDER. The public final
 * fields hold the value handles that other code reads at runtime. MAX_SIMULTANEOUS_NUKES is the
 * one exception: it is a plain compile-time constant and never appears in the config file.
 */
package com.selmerix.wmd.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ClientConfig {

    /**
     * SPEC is built from this builder at the end of the static block, so any new value must be
     * defined before that build call and inside a push/pop pair.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;

    // ========== Particle Settings ==========
    public static final ForgeConfigSpec.IntValue MAX_PARTICLES;
    /**
     * Fixed at 32 in code; users cannot change it through the config file, unlike the surrounding
     * values.
     */
    public static final int MAX_SIMULTANEOUS_NUKES = 32;
    public static final ForgeConfigSpec.DoubleValue PARTICLE_RENDER_DISTANCE_SCALE;
    public static final ForgeConfigSpec.EnumValue<ParticleTextureMode> PARTICLE_TEXTURE_MODE;
    public static final ForgeConfigSpec.DoubleValue PARTICLE_SIZE_MULTIPLIER;

    // ========== Bloom Settings ==========
    public static final ForgeConfigSpec.BooleanValue BLOOM_ENABLED;
    public static final ForgeConfigSpec.IntValue BLOOM_MIP_LEVELS;
    public static final ForgeConfigSpec.DoubleValue BLOOM_STEP_SCALE;
    public static final ForgeConfigSpec.DoubleValue BLOOM_COMPOSITE_STRENGTH;

    // ========== Flash Settings ==========
    public static final ForgeConfigSpec.BooleanValue FLASH_ENABLED;
    public static final ForgeConfigSpec.DoubleValue FLASH_PEAK_OPACITY;
    public static final ForgeConfigSpec.IntValue FLASH_DURATION_TICKS;

    // ========== Screen Shake Settings ==========
    public static final ForgeConfigSpec.BooleanValue SCREEN_SHAKE_ENABLED;
    public static final ForgeConfigSpec.DoubleValue SCREEN_SHAKE_INTENSITY_SCALE;

    // ========== GPU Performance Settings ==========
    public static final ForgeConfigSpec.BooleanValue GPU_SORT_ENABLED;

    // ========== Experimental Features ==========
    public static final ForgeConfigSpec.BooleanValue VOLUMETRIC_ENABLED;

    // ========== Debug Settings ==========
    public static final ForgeConfigSpec.BooleanValue SHOW_DEBUG_OVERLAY;

    static {
        // ========== Particle Settings ==========
        BUILDER.comment("WMD Particles")
                .push("particles");

        // The default of 2,000,000 works out to about 200 MB of GPU memory by the rate stated in
        // the comment, and the 4,000,000 ceiling to about 400 MB.
        MAX_PARTICLES = BUILDER
                .comment("Maximum number of nuke particles at once. Every 1,000,000 uses about 100 MB of GPU memory (Requires restart)")
                .defineInRange("maxParticles", 2_000_000, 100_000, 4_000_000);

        PARTICLE_RENDER_DISTANCE_SCALE = BUILDER
                .comment("Multiplier on the render distance for particle fading.")
                .defineInRange("particleRenderDistanceScale", 1.0, 0.25, 2.0);

        PARTICLE_SIZE_MULTIPLIER = BUILDER
                .comment("Visual size of every particle. Higher values cause performance loss.")
                .defineInRange("particleSizeMultiplier", 1.0, 0.1, 4.0);

        // defineEnum stores the constant's name, so renaming or removing a ParticleTextureMode
        // constant changes which strings existing config files may hold.
        PARTICLE_TEXTURE_MODE = BUILDER
                .comment("Texture used for nuke particles. Square = none, Nuke Particle = nuke texture, Multi Texture = random nuke textures.")
                .defineEnum("particleTextureMode", ParticleTextureMode.NUKE_PARTICLE);

        // Every push must be paired with a pop before the next section starts, or later keys would
        // nest under "particles".
        BUILDER.pop();

        // ========== Bloom Settings ==========
        BUILDER.comment("WMD Bloom")
                .push("bloom");

        BLOOM_ENABLED = BUILDER
                .comment("Enable the bloom around explosions (urning this off may improves performance).")
                .define("bloomEnabled", true);

        // The minimum equals the default of 4, so users can only raise this value, to at most 7.
        BLOOM_MIP_LEVELS = BUILDER
                .comment("How far the bloom spreads.")
                .defineInRange("bloomMipLevels", 4, 4, 7);

        BLOOM_STEP_SCALE = BUILDER
                .comment("How wide and soft the glow is.")
                .defineInRange("bloomStepScale", 4.0, 0.5, 8.0);

        BLOOM_COMPOSITE_STRENGTH = BUILDER
                .comment("Overall brightness of the bloom.")
                .defineInRange("bloomCompositeStrength", 1.5, 0.1, 5.0);

        BUILDER.pop();

        // ========== Flash Overlay Settings ==========
        BUILDER.comment("WMD Flash Overlay")
                .push("flash");

        FLASH_ENABLED = BUILDER
                .comment("Enable the fullscreen flash on detonation of nukes.")
                .define("flashEnabled", true);

        // Treated as a fraction from 0.0 to 1.0; the default of 0.95 is 95 percent opacity at the
        // flash's start.
        FLASH_PEAK_OPACITY = BUILDER
                .comment("How bright the initial flash is (Percentage as a decimal).")
                .defineInRange("flashPeakOpacity", 0.95, 0.0, 1.0);

        // The default of 100 ticks is 5 seconds for a 1 kt nuke; the allowed range runs from 1 to
        // 20 seconds.
        FLASH_DURATION_TICKS = BUILDER
                .comment("How long the flash takes to fade out for a 1kt nuke (20 ticks = 1 second).")
                .defineInRange("flashDurationTicks", 100, 20, 400);

        BUILDER.pop();

        // ========== Screen Effects Settings ==========
        BUILDER.comment("WMD Screen Effects")
                .push("screen_effects");

        SCREEN_SHAKE_ENABLED = BUILDER
                .comment("Enable camera shake when a nearby nuke detonates.")
                .define("screenShakeEnabled", true);

        // The range includes 0.0, so the scale can be set to zero without turning off the
        // screenShakeEnabled toggle.
        SCREEN_SHAKE_INTENSITY_SCALE = BUILDER
                .comment("How strong the camera shake is.")
                .defineInRange("screenShakeIntensityScale", 1.0, 0.0, 2.0);

        BUILDER.pop();

        // ========== GPU Performance Settings ==========
        BUILDER.comment("WMD GPU Performance")
                .push("performance");

        GPU_SORT_ENABLED = BUILDER
                .comment("Whether to use GPU particle sort (Will use cpu sort if disabled which is slower in most cases).")
                .define("gpuSortEnabled", true);

        BUILDER.pop();

        // ========== Experimental Features ==========
        BUILDER.comment("WMD Experimental Features")
                .push("experimental");

        // Defaults to off, so the volumetric mode and its stated bloom cost apply only when a user
        // opts in.
        VOLUMETRIC_ENABLED = BUILDER
                .comment("Render nukes as a volumetric cloud that's derived from the point cloud simulation (reduces FPS and disables bloom).")
                .define("volumetricEnabled", false);

        BUILDER.pop();

        // ========== Debug Settings ==========
        BUILDER.comment("WMD Debug")
                .push("debug");

        SHOW_DEBUG_OVERLAY = BUILDER
                .comment("Whether to enable the in-game overlay showing active nuke count, particle count, and FPS when nukes are active")
                .define("showDebugOverlay", false);

        BUILDER.pop();

        // Runs after the last pop, so every section is closed before the spec is built.
        SPEC = BUILDER.build();
    }

    /**
     * The order and names of these constants are what defineEnum reads and writes for
     * particleTextureMode, with NUKE_PARTICLE as the default.
     */
    public enum ParticleTextureMode {
        SQUARE,
        NUKE_PARTICLE,
        MULTI_TEXTURE
    }
}

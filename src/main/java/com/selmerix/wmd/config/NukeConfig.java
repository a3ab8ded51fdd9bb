/*
 * Derives every yield-dependent nuke quantity from power laws on the yield relative to
 * BASE_YIELD_KT (1 kt), so a 1 kt nuke always gets scale 1. Each effect uses its own exponent: 1/3
 * for blast radii, 0.33 for height, 0.5 for thermal, 1/6 for durations, and 0.2 to 0.4 for
 * visuals, sound and shake. Several methods multiply these scales by ServerConfig values, which
 * are read on each call, so server config changes take effect without recomputing anything. The
 * class holds no state, and no method checks the yield, so callers must pass a positive value.
 */
package com.selmerix.wmd.config;

public class NukeConfig {

    public static final double BASE_YIELD_KT = 1.0;
    public static final int BASE_SHOCKWAVE_VISUAL_DURATION_TICKS = 100;

    /**
     * The cast truncates; for example, 64 kt gives a scale of about 2 and therefore about 200
     * ticks, and a product of 199.99 would become 199.
     */
    public static int getShockwaveVisualDurationTicks(double yieldKT) {
        double scale = getDurationScaling(yieldKT);
        return (int) (BASE_SHOCKWAVE_VISUAL_DURATION_TICKS * scale);
    }

    public static double getBlastScaling(double yieldKT) {
        // This is a cube root, so 1000 kt gives 10 and 0.001 kt gives 0.1; a negative yield makes
        // Math.pow return NaN.
        return Math.pow(yieldKT / BASE_YIELD_KT, 1.0 / 3.0);
    }

    public static double getHeightScaling(double yieldKT) {
        // The exponent 0.33 is slightly below the 1/3 used for blast, so at 1000 kt this gives
        // about 9.77 instead of 10, a mushroom height of about 781 blocks.
        return Math.pow(yieldKT / BASE_YIELD_KT, 0.33);
    }

    public static double getThermalScaling(double yieldKT) {
        return Math.pow(yieldKT / BASE_YIELD_KT, 0.5);
    }

    public static double getDurationScaling(double yieldKT) {
        return Math.pow(yieldKT / BASE_YIELD_KT, 1.0 / 6.0);
    }

    public static double getMushroomHeight(double yieldKT) {
        return 80.0 * getHeightScaling(yieldKT);
    }

    public static double getMushroomWidth(double yieldKT) {
        return 60.0 * getBlastScaling(yieldKT);
    }

    public static double getShockwaveSpeed(double yieldKT) {
        return ServerConfig.BASE_SHOCKWAVE_SPEED.get() * Math.pow(getBlastScaling(yieldKT), 0.5);
    }

    public static double getInitialShockwaveSpeed(double yieldKT) {
        double scaledSpeed = ServerConfig.BASE_INITIAL_SHOCKWAVE_SPEED.get() * Math.pow(getBlastScaling(yieldKT), 0.3);
        // The cap of 800 bounds the starting speed however large the configured base or the yield
        // becomes.
        return Math.min(scaledSpeed, 800.0);
    }

    public static double getShockwaveDamageRadius(double yieldKT) {
        return ServerConfig.BASE_SHOCKWAVE_DAMAGE_RADIUS.get() * getBlastScaling(yieldKT);
    }

    public static float getShockwaveBaseDamage(double yieldKT) {
        return (float)(ServerConfig.BASE_SHOCKWAVE_DAMAGE.get() * getBlastScaling(yieldKT));
    }

    public static double getThermalRadius(double yieldKT) {
        return ServerConfig.BASE_THERMAL_RADIUS.get() * getThermalScaling(yieldKT);
    }

    public static double getExplosionDuration(double yieldKT) {
        return 45.0 * getDurationScaling(yieldKT);
    }

    public static int getExplosionDurationTicks(double yieldKT) {
        // At 1 kt this is 45 seconds, or 900 ticks; at 64 kt it is about 90 seconds, or about 1800
        // ticks.
        return (int)(getExplosionDuration(yieldKT) * 20.0);
    }

    public static int getTotalDurationTicks(double yieldKT) {
        int growthTicks = getExplosionDurationTicks(yieldKT);
        // The aftermath is truncated separately from the growth phase, so the total can be one
        // tick below a single combined truncation.
        int aftermathTicks = (int)(ServerConfig.BASE_AFTERMATH_SECONDS.get() * getDurationScaling(yieldKT) * 20.0);
        return growthTicks + aftermathTicks;
    }

    public static double getVisualScaling(double yieldKT) {
        return Math.pow(yieldKT / BASE_YIELD_KT, 0.40);
    }

    public static double getSoundScaling(double yieldKT) {
        return Math.pow(yieldKT / BASE_YIELD_KT, 0.30);
    }

    public static double getShakeScaling(double yieldKT) {
        return Math.pow(yieldKT / BASE_YIELD_KT, 0.20);
    }

    public static double getFireballRadius(double yieldKT) {
        // Uses the raw yield rather than yieldKT / BASE_YIELD_KT; the two agree only while
        // BASE_YIELD_KT is 1.0.
        return 50.0 * Math.pow(yieldKT, 1.0 / 3.0);
    }

    public static double getLethalRadius(double yieldKT) {
        return 100.0 * getBlastScaling(yieldKT);
    }

    public static double getModerateRadius(double yieldKT) {
        return 200.0 * getBlastScaling(yieldKT);
    }

    public static double getLightDamageRadius(double yieldKT) {
        return 350.0 * getBlastScaling(yieldKT);
    }

    public static double getMaxPushDistance(double yieldKT) {
        return 500.0 * getBlastScaling(yieldKT);
    }

    public static double getMaxShockwaveKnockback() {
        return ServerConfig.MAX_SHOCKWAVE_KNOCKBACK.get();
    }

    public static double getShockwaveKnockbackSpeedFactor() {
        return ServerConfig.SHOCKWAVE_KNOCKBACK_SPEED_FACTOR.get();
    }

    /**
     * Each threshold is exclusive on its upper side, so 0.1 is "Mini Nuke", 1.0 is "Tactical
     * Nuke", and 1000 or more is "Thermonuclear Weapon"; NaN fails every comparison and also falls
     * through to that last label.
     */
    public static String getYieldDescription(double yieldKT) {
        if (yieldKT < 0.1) return "Micro Nuke";
        if (yieldKT < 1.0) return "Mini Nuke";
        if (yieldKT < 10.0) return "Tactical Nuke";
        if (yieldKT < 100.0) return "Strategic Nuke";
        if (yieldKT < 1000.0) return "High Yield Nuke";
        return "Thermonuclear Weapon";
    }
}

package com.selmerix.wmd.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side wind model.
 *
 * <p>Provides wind direction, strength and speed derived from the time of day,
 * the weather and the current dimension.
 */
@OnlyIn(Dist.CLIENT)
public class WorldWind {

    /**
     * Zero wind is returned until the first calculation with a level loaded.
     */
    private static Vec3   cachedWindDirection = Vec3.f_82478_;
    private static double cachedWindStrength  = 0.0;
    private static double cachedWindSpeedMs   = 0.0;

    /**
     * Starting at -1000 makes the first call always recalculate: dayTime 0 gives a difference of
     * 1000.
     */
    private static long lastCalculatedTime = -1000L;
    private static boolean lastWeatherState = false;

    // Base wind speed in "factor" units (consistent with cachedWindStrength).
    // Full rain at noon: 0.05 * 1.3 * 2.5 ≈ 0.163.
    private static final double BASE_WIND_SPEED          = 0.05;
    private static final double WEATHER_WIND_MULTIPLIER  = 2.5;

    // Altitude-dependent wind scaling: minimum at 50 blocks, max at 300 blocks.
    // Clamped below 50 and above 300 to avoid extreme values.
    private static final double ALTITUDE_SCALE_START     = 50.0;
    private static final double ALTITUDE_SCALE_MAX       = 300.0;
    private static final double MAX_ALTITUDE_MULTIPLIER  = 3.0;

    // Wind speed in m/s for display, at time strength 1.0 in clear weather.
    private static final double BASE_WIND_SPEED_MS       = 4.0;

    // -----------------------------------------------------------------------
    // Public API
    // -----------------------------------------------------------------------

    /**
     * Returns wind velocity vector (strength-factor units) at the given world position.
     * Higher altitudes experience stronger wind.
     *
     * @param position World position of the entity
     * @return Wind velocity vector in strength-factor units
     */
    public static Vec3 getWindAt(Vec3 position) {
        updateWindCache();
        return cachedWindDirection.m_82490_(cachedWindStrength * getAltitudeMultiplier(position.f_82480_));
    }

    /**
     * @return Normalised wind speed factor (1.0 = reference, ~1.3 = midday, ~2.5 = rain).
     */
    public static double getWindSpeedFactor() {
        updateWindCache();
        return cachedWindStrength / BASE_WIND_SPEED;
    }

    /**
     * @return Raw wind strength in strength-factor units.
     */
    public static double getWindStrength() {
        updateWindCache();
        return cachedWindStrength;
    }

    /**
     * @return Estimated real-world wind speed in m/s (for UI display).
     */
    public static double getWindSpeedMs() {
        updateWindCache();
        return cachedWindSpeedMs;
    }

    /**
     * @return Normalised wind direction vector (horizontal + slight vertical component in storms).
     */
    public static Vec3 getWindDirection() {
        updateWindCache();
        return cachedWindDirection;
    }

    /**
     * Human-readable wind status string for debug / terminal UI.
     * Example: {@code "Wind: SE (47°) — 6.3 m/s (moderate breeze)"}
     */
    public static String getWindDebugString() {
        updateWindCache();
        // atan2(z, x) puts 0° along +X. getCardinalDirection labels that direction "E" and +Z
        // (90°), the game's south, "S".
        double angle = Math.atan2(cachedWindDirection.f_82481_, cachedWindDirection.f_82479_) * 180.0 / Math.PI;
        String dir   = getCardinalDirection(angle);
        String bft   = getBeaufortDescription(cachedWindSpeedMs);
        // atan2 returns (-180°, 180°], and adding 360 before % maps it into [0°, 360°).
        return String.format("Wind: %s (%.0f°) — %.1f m/s (%s)", dir, (angle + 360) % 360, cachedWindSpeedMs, bft);
    }

    // -----------------------------------------------------------------------
    // Internal calculation
    // -----------------------------------------------------------------------

    private static void updateWindCache() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            cachedWindDirection = Vec3.f_82478_;
            cachedWindStrength  = 0.0;
            cachedWindSpeedMs   = 0.0;
            return;
        }

        Level   level     = mc.f_91073_;
        long    dayTime   = level.m_46468_();
        boolean isRaining = level.m_46471_();

        // Recalculated at most once every 20 dayTime ticks, unless the rain state flips. A day
        // time set back (or another world's) counts as a change too.
        if (Math.abs(dayTime - lastCalculatedTime) < 20L && isRaining == lastWeatherState) return;

        lastCalculatedTime = dayTime;
        lastWeatherState   = isRaining;
        calculateWind(level, dayTime, isRaining);
    }

    private static void calculateWind(Level level, long dayTime, boolean isRaining) {
        // Java's % keeps the sign of a negative hash, so the offset can lie in (-2π, 0]. That is
        // still a valid angle.
        long dimensionHash = level.m_46472_().m_135782_().toString().hashCode();
        double timeAngle   = ((dayTime % 24000) / 24000.0) * Math.PI * 2;
        double dimensionOffset = ((dimensionHash % 360) / 360.0) * Math.PI * 2;
        // Direction turns half a circle per 24000-tick day. Example: dayTime 6000 gives a
        // timeAngle of π/2 and adds π/4.
        double windAngle   = timeAngle * 0.5 + dimensionOffset;

        // Diurnal wind strength cycle
        double hourOfDay  = (dayTime % 24000) / 1000.0;
        double timeStrength;
        // The bounds are inclusive: hour 16.0 is still 1.3, and 16.001 drops to 1.0.
        if (hourOfDay >= 10 && hourOfDay <= 16)       timeStrength = 1.3;
        else if (hourOfDay >= 22 || hourOfDay <= 4)   timeStrength = 0.7;
        else                                           timeStrength = 1.0;

        double weatherMult = isRaining ? WEATHER_WIND_MULTIPLIER : 1.0;
        if (level.m_46470_()) {
            // Rain with thunder gives 2.5 × 1.5 = 3.75. Thunder without rain gives 1.5.
            weatherMult *= 1.5;
            // Thunderstorms have chaotic wind direction changes
            windAngle += Math.sin(dayTime * 0.1) * 0.3;
        }

        double windX = Math.cos(windAngle);
        double windZ = Math.sin(windAngle);
        // Example: rain alone gives windY 0.15, and a thunderstorm gives 0.275, before
        // normalising.
        double windY = (weatherMult > 1.5) ? 0.1 * (weatherMult - 1.0) : 0.0;

        // Direction is unit length, so strength alone carries the magnitude.
        cachedWindDirection = new Vec3(windX, windY, windZ).m_82541_();
        cachedWindStrength  = BASE_WIND_SPEED * timeStrength * weatherMult;
        // Real-world speed: same factor scaled to m/s
        cachedWindSpeedMs   = BASE_WIND_SPEED_MS * timeStrength * weatherMult;
    }

    /**
     * Wind increases with altitude: 0.3x at Y=50, linearly to 3.0x at Y=300, clamped beyond.
     */
    private static double getAltitudeMultiplier(double y) {
        // Continuous at both ends. Example: y = 175 gives t = 0.5 and a multiplier of 1.65.
        if (y < ALTITUDE_SCALE_START) return 0.3;
        if (y > ALTITUDE_SCALE_MAX)   return MAX_ALTITUDE_MULTIPLIER;
        double t = (y - ALTITUDE_SCALE_START) / (ALTITUDE_SCALE_MAX - ALTITUDE_SCALE_START);
        return 0.3 + (MAX_ALTITUDE_MULTIPLIER - 0.3) * t;
    }

    private static String getCardinalDirection(double angle) {
        angle = (angle + 360) % 360;
        if (angle >= 337.5 || angle < 22.5)  return "E";
        if (angle < 67.5)  return "SE";
        if (angle < 112.5) return "S";
        if (angle < 157.5) return "SW";
        if (angle < 202.5) return "W";
        if (angle < 247.5) return "NW";
        if (angle < 292.5) return "N";
                           return "NE";
    }

    /**
     * Maps wind speed in m/s to a simplified Beaufort-scale description.
     *
     * <ul>
     *   <li>&lt; 0.5  — Calm (0)</li>
     *   <li>0.5–1.5   — Light Air (1)</li>
     *   <li>1.6–3.3   — Light Breeze (2)</li>
     *   <li>3.4–5.4   — Gentle Breeze (3)</li>
     *   <li>5.5–7.9   — Moderate Breeze (4)</li>
     *   <li>8.0–10.7  — Fresh Breeze (5)</li>
     *   <li>10.8–13.8 — Strong Breeze (6)</li>
     *   <li>13.9–17.1 — Near Gale (7)</li>
     *   <li>17.2–20.7 — Gale (8)</li>
     *   <li>20.8–24.4 — Strong Gale (9)</li>
     *   <li>24.5–28.4 — Storm (10)</li>
     *   <li>≥ 28.5    — Violent Storm (11)</li>
     * </ul>
     */
    public static String getBeaufortDescription(double ms) {
        // Each threshold is an exclusive upper bound, so a value such as 1.55 falls into the lower
        // band.
        if (ms < 0.5)  return "calm";
        if (ms < 1.6)  return "light air";
        if (ms < 3.4)  return "light breeze";
        if (ms < 5.5)  return "gentle breeze";
        if (ms < 8.0)  return "moderate breeze";
        if (ms < 10.8) return "fresh breeze";
        if (ms < 13.9) return "strong breeze";
        if (ms < 17.2) return "near gale";
        if (ms < 20.8) return "gale";
        if (ms < 24.5) return "strong gale";
        if (ms < 28.5) return "storm";
                       return "violent storm";
    }
}

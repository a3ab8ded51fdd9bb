/*
 * Models one fallout cloud. The constructor clamps its inputs, runs SFSSFallout.sfss once and
 * keeps a mile-unit contour polygon for each dose threshold. Queries take a position's offset from
 * the epicenter, rotate it into a downwind/crosswind frame and scale it to miles. They then test
 * the contours from the highest dose down, and scale the result by a power-law decay after the
 * first radiation hour. save stores only the inputs, and load rebuilds the contours by calling the
 * constructor again.
 */
package com.selmerix.wmd.radiation;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manages a single radiation (fallout) cloud zone using the SFSS fallout
 * model provided by SFSSFallout.
 *
 * All SFSS computations run in mile units. Block queries convert to miles
 * via the effective blocks-per-mile scale. The wind direction determines the
 * downwind axis; positions are rotated into the wind-aligned frame before
 * being tested against the contour polygons.
 */
public class RadiationZone {
    private static final Logger LOGGER = LogManager.getLogger("RadiationZone");

    // ---- Constants ----
    public static final double BLOCKS_PER_MILE = 200.0;
    /**
     * Order matters: index i of contourPolygons and contourValid matches this array, and
     * getRadiationLevelH1 scans from the last index down so the highest dose wins; index 0 is the
     * contour the extent methods use.
     */
    public static final double[] RAD_DOSE_LEVELS = {1.0, 10.0, 100.0, 1000.0}; // rad/h
    public static final double DEFAULT_FISSION_FRACTION = 0.5;
    /**
     * Example: 12000 elapsed ticks is 2 hours, so getDecayFactor gives 2^-1.2 ≈ 0.435.
     */
    public static final long TICKS_PER_RADIATION_HOUR = 6000L;

    public static final double MS_TO_MPH = 2.23694;
    /**
     * Floor on wind speed, so a zero or negative speed reaches SFSS as 1 m/s (about 2.24 mph).
     */
    public static final double MIN_WIND_MS = 1.0;

    private static final int POLYGON_STEPS = 20;

    // ---- Fields ----
    private final String id;
    private final Vec3 epicenter;
    private final double yieldKT;
    private final Vec3 windNorm;
    private final double windSpeedMs;
    private final double fissionFraction;
    private final long creationTick;

    /**
     * Blocks per SFSS mile. It equals 200 unless the yield was clamped; for example 0.125 kt runs
     * SFSS at 1 kt with ratio 0.125, whose cube root is 0.5, giving 100 blocks per mile.
     */
    private final double effectiveBPM;
    private final double[][][] contourPolygons; // contour polygons in SFSS mile units
    private final boolean[] contourValid;

    public RadiationZone(Vec3 epicenter, double yieldKT,
                         Vec3 windDirection, double windSpeedMs, long creationTick) {
        this(epicenter, yieldKT, windDirection, windSpeedMs,
                DEFAULT_FISSION_FRACTION, creationTick);
    }

    public RadiationZone(Vec3 epicenter, double yieldKT,
                         Vec3 windDirection, double windSpeedMs,
                         double fissionFraction, long creationTick) {
        this.id = UUID.randomUUID().toString();
        this.epicenter = epicenter;
        this.yieldKT = yieldKT;
        this.fissionFraction = Math.max(0.01, Math.min(1.0, fissionFraction));
        this.creationTick = creationTick;
        this.windSpeedMs = Math.max(MIN_WIND_MS, windSpeedMs);
        this.windNorm = normalizeXZ(windDirection);

        // Clamp yield to the range passed to SFSS (1 kt to 100 MT)
        double sfssKt = Math.max(1.0, Math.min(100_000.0, yieldKT));

        // Scale the map so yields outside the clamped range still grow/shrink by cube root
        this.effectiveBPM = BLOCKS_PER_MILE
                * Math.pow(yieldKT / sfssKt, 1.0 / 3.0);

        // Run SFSS calculation
        // fissionFraction: SFSSFallout uses 0.01-1.0 range (not 0-100%)
        SFSSFallout.DoseData[] doseData = SFSSFallout.sfss(
                sfssKt, RAD_DOSE_LEVELS, this.fissionFraction,
                this.windSpeedMs * MS_TO_MPH);

        this.contourPolygons = new double[RAD_DOSE_LEVELS.length][][];
        this.contourValid = new boolean[RAD_DOSE_LEVELS.length];
        for (int i = 0; i < RAD_DOSE_LEVELS.length; i++) {
            // doseData is read at every level index, so the sfss result must have at least as many
            // entries as RAD_DOSE_LEVELS.
            SFSSFallout.DoseData d = doseData[i];
            if (d.hasAnyShape()) {
                contourPolygons[i] = SFSSFallout.sfssPoints(d, POLYGON_STEPS);
                contourValid[i] = true;
            } else {
                // An empty polygon with a false flag makes queries skip this level and makes the
                // extent methods use their yield formula.
                contourPolygons[i] = new double[0][];
                contourValid[i] = false;
            }
        }

        // Must stay after the loop, because the logged extent reads contourPolygons.
        logCreation();
    }

    // ---- Query ----

    /**
     * Get radiation level (rad/h) at a world position, accounting for decay.
     */
    public double getRadiationLevel(Vec3 pos, long currentTick) {
        double h1 = getRadiationLevelH1(pos);
        return h1 * getDecayFactor(currentTick);
    }

    /**
     * Get radiation level at H+1 hour (before decay).
     * Uses the SFSS contour polygons mapped to wind-aligned coordinates.
     *
     * Wind alignment: dw = dot(delta, windNorm), cw = cross.y(delta, windNorm),
     * both scaled to miles.
     */
    public double getRadiationLevelH1(Vec3 pos) {
        Vec3 delta = pos.m_82546_(epicenter);

        // dw is the horizontal offset projected on the wind direction and cw is the perpendicular
        // part, so Y is ignored. With wind along +X, 200 blocks per mile and an offset of (400,
        // any, 200), dw = 2 miles and cw = 1 mile; upwind points get a negative dw.
        double dw = (delta.f_82479_ * windNorm.f_82479_ + delta.f_82481_ * windNorm.f_82481_) / effectiveBPM;
        double cw = (-delta.f_82479_ * windNorm.f_82481_ + delta.f_82481_ * windNorm.f_82479_) / effectiveBPM;

        // Check from highest level downward; return highest matching level
        for (int i = RAD_DOSE_LEVELS.length - 1; i >= 0; i--) {
            if (!contourValid[i]) continue;
            if (SFSSFallout.pointInPoly(dw, cw, contourPolygons[i])) {
                return RAD_DOSE_LEVELS[i];
            }
        }
        // Reached when no valid contour encloses the point.
        return 0.0;
    }

    /** 0-4 severity based on current (decayed) radiation level. */
    public int getSeverity(Vec3 pos, long currentTick) {
        // Decay only lowers the level. For example, a 100 rad/h point after 2 hours reads about
        // 43.5, which is severity 2.
        double rad = getRadiationLevel(pos, currentTick);
        if (rad >= 1000.0) return 4;
        if (rad >= 100.0)  return 3;
        if (rad >= 10.0)   return 2;
        if (rad >= 1.0)    return 1;
        return 0;
    }

    /** 0-4 severity at H+1 (before decay). */
    public int getSeverityH1(Vec3 pos) {
        // The H+1 level is always one of RAD_DOSE_LEVELS or 0, so the result is the matched index
        // plus one.
        double rad = getRadiationLevelH1(pos);
        if (rad >= 1000.0) return 4;
        if (rad >= 100.0)  return 3;
        if (rad >= 10.0)   return 2;
        if (rad >= 1.0)    return 1;
        return 0;
    }

    // ---- Decay ----

    public double getDecayFactor(long currentTick) {
        long elapsed = currentTick - creationTick;
        // Ticks at or before creation give full strength.
        if (elapsed <= 0) return 1.0;
        double hours = (double) elapsed / TICKS_PER_RADIATION_HOUR;
        // Holding 1.0 through the first hour keeps the factor at or below 1 and continuous at
        // hours = 1, where 1^-1.2 = 1.
        if (hours < 1.0) return 1.0;
        return Math.pow(hours, -1.2);
    }

    public boolean isFullyDecayed(long currentTick) {
        // The factor drops below 0.001 once hours^1.2 exceeds 1000, which is about 316 hours or
        // roughly 1.9 million ticks.
        return getDecayFactor(currentTick) < 0.001;
    }

    // ---- Geometry ----

    public double getMaxDownwindExtent() {
        // The fallback uses the unclamped yield and the base 200 scale. For example, 100 kt gives
        // 200 × 100^0.4 ≈ 1262 blocks.
        if (!contourValid[0] || contourPolygons[0].length == 0) {
            return BLOCKS_PER_MILE * Math.pow(yieldKT, 0.4);
        }
        double max = 0.0;
        for (double[] pt : contourPolygons[0]) {
            // pt[0] is the downwind mile coordinate, and max starts at 0, so points upwind never
            // raise it.
            max = Math.max(max, pt[0]);
        }
        return max * effectiveBPM;
    }

    public double getMaxCrosswindWidth() {
        if (!contourValid[0] || contourPolygons[0].length == 0) {
            return BLOCKS_PER_MILE * 0.5 * Math.pow(yieldKT, 0.35);
        }
        double max = 0.0;
        for (double[] pt : contourPolygons[0]) {
            // The absolute crosswind coordinate gives the greatest distance from the wind axis on
            // either side.
            max = Math.max(max, Math.abs(pt[1]));
        }
        return max * effectiveBPM;
    }

    // ---- NBT Serialization ----

    public CompoundTag save() {
        // Only the inputs are stored; contours and effectiveBPM are recomputed on load, and wind Y
        // is not stored because normalizeXZ always sets it to 0.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id);
        tag.m_128347_("epicenterX", epicenter.f_82479_);
        tag.m_128347_("epicenterY", epicenter.f_82480_);
        tag.m_128347_("epicenterZ", epicenter.f_82481_);
        tag.m_128347_("yieldKT", yieldKT);
        tag.m_128347_("windNormX", windNorm.f_82479_);
        tag.m_128347_("windNormZ", windNorm.f_82481_);
        tag.m_128347_("windSpeedMs", windSpeedMs);
        tag.m_128347_("fissionFraction", fissionFraction);
        tag.m_128356_("creationTick", creationTick);
        return tag;
    }

    public static RadiationZone load(CompoundTag tag) {
        Vec3 epicenter = new Vec3(
                tag.m_128459_("epicenterX"),
                tag.m_128459_("epicenterY"),
                tag.m_128459_("epicenterZ"));
        double yieldKT = tag.m_128459_("yieldKT");
        double wnX = tag.m_128459_("windNormX");
        double wnZ = tag.m_128459_("windNormZ");

        // Priority: windSpeedMs > legacy windSpeedMph > default
        double speedMs;
        // A stored m/s value takes priority, then a stored mph value converted with MS_TO_MPH,
        // then 6.7 m/s.
        if (tag.m_128441_("windSpeedMs")) {
            speedMs = tag.m_128459_("windSpeedMs");
        } else if (tag.m_128441_("windSpeedMph")) {
            speedMs = tag.m_128459_("windSpeedMph") / MS_TO_MPH;
        } else {
            speedMs = 6.7;
        }

        double ff = tag.m_128441_("fissionFraction")
                ? tag.m_128459_("fissionFraction") : DEFAULT_FISSION_FRACTION;
        long tick = tag.m_128454_("creationTick");

        // Going through the constructor reruns the full SFSS computation and re-applies every
        // clamp to the stored values.
        return new RadiationZone(epicenter, yieldKT,
                new Vec3(wnX, 0.0, wnZ), speedMs, ff, tick);
    }

    // ---- Getters ----

    public String getId() { return id; }
    public Vec3 getEpicenter() { return epicenter; }
    public double getYieldKT() { return yieldKT; }
    public Vec3 getWindNorm() { return windNorm; }
    public double getWindSpeedMs() { return windSpeedMs; }
    public double getWindSpeedMph() { return windSpeedMs * MS_TO_MPH; }
    public double getFissionFraction() { return fissionFraction; }
    public long getCreationTick() { return creationTick; }
    public double getEffectiveBPM() { return effectiveBPM; }

    /**
     * Both getters return the internal arrays, so a caller that writes to them changes what later
     * queries see.
     */
    public double[][][] getContourPolygons() { return contourPolygons; }
    public boolean[] getContourValid() { return contourValid; }

    // ---- Internal ----

    private static Vec3 normalizeXZ(Vec3 v) {
        double len = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        // A direction with no horizontal length falls back to a +X wind so that dw and cw stay
        // finite.
        if (len < 1e-6) return new Vec3(1.0, 0.0, 0.0);
        return new Vec3(v.f_82479_ / len, 0.0, v.f_82481_ / len);
    }

    private void logCreation() {
        // The extent in the log is the downwind reach of contour 0 in blocks, or the yield formula
        // when that contour is empty.
        LOGGER.info("[WMD] Fallout zone: {} kt, wind {} mph, FF {}%, "
                        + "extent ~{} blocks",
                String.format("%.2f", yieldKT),
                String.format("%.1f", windSpeedMs * MS_TO_MPH),
                String.format("%.0f", fissionFraction * 100.0),
                String.format("%.0f", getMaxDownwindExtent()));
    }
}

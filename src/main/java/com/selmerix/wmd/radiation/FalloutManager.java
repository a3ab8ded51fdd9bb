package com.selmerix.wmd.radiation;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Server-side SavedData that tracks all active fallout radiation zones.
 *
 * Stored per level in that level's DataStorage.
 * ServerTickEvent auto-removes fully-decayed zones.
 */
@Mod.EventBusSubscriber
public class FalloutManager extends SavedData {

    private static final Logger LOGGER    = LogManager.getLogger("FalloutManager");

    /**
     * The zone list is stored under this key. If it is renamed, zones saved under the old key are
     * not read back.
     */
    private static final String DATA_NAME = "wmd_fallout";

    /**
     * Insertion order is kept. It is the order that is saved, loaded and numbered by the list and
     * decay commands. The list is private, so only this class changes it.
     */
    private final List<RadiationZone> zones = new ArrayList<>();

    // ------------------------------------------------------------------
    // Zone creation: Call this function in any explosive entity or
    // command to dynamically generate fallout based on WORLD weather.
    // Wind is derived from the weather & time at the moment of the explosion.
    // ------------------------------------------------------------------

    /** Creates a zone with real wind parameters (auto-retrieved from Level). */
    public static void createFalloutZone(ServerLevel level, Vec3 explosionPos, double yieldKT) {
        // Fission fraction defaults to 0.5 here, and both the wind direction and the wind speed
        // come from the level.
        createFalloutZone(level, explosionPos, yieldKT, RadiationZone.DEFAULT_FISSION_FRACTION);
    }
    
    /** Creates a zone with custom wind speed (command override for debugging). */
    public static void createFalloutZoneWithWindSpeed(ServerLevel level, Vec3 explosionPos,
                                                       double yieldKT, double windOverrideMs) {
        // Only the speed is overridden. The direction still follows the level's time and weather,
        // and the fission fraction is fixed at 0.5.
        Vec3 windDir = getServerWindDirection(level);
        RadiationZone zone = new RadiationZone(explosionPos, yieldKT, windDir, windOverrideMs, RadiationZone.DEFAULT_FISSION_FRACTION,
                                               level.m_46467_());
        FalloutManager mgr = getOrCreate(level);
        mgr.zones.add(zone);
        // m_77762_ is called after every change to zones: here, in the other overload, in
        // clearAllZones and in the tick pruner.
        mgr.m_77762_();
        
        // Auto-generate PNG
        File serverDir = level.m_7654_().m_6237_();
        // The zone is stored before the map is rendered, and the map is rendered off the calling
        // thread. The returned path is discarded, and a failed write only shows in the log.
        CompletableFuture.runAsync(() -> FalloutVisualizer.generateFalloutMap(zone, serverDir));
    }

    public static void createFalloutZone(ServerLevel level, Vec3 explosionPos,
                                         double yieldKT, double fissionFraction) {
        // Get real world wind & time data from the server
        Vec3 windDir    = getServerWindDirection(level);
        double windMs   = getServerWindSpeedMs(level);

        RadiationZone zone = new RadiationZone(
                explosionPos, yieldKT, windDir, windMs, fissionFraction, level.m_46467_()
        );

        FalloutManager mgr = getOrCreate(level);
        mgr.zones.add(zone);
        mgr.m_77762_();

        // Auto-generate PNG map in background
        File serverDir = level.m_7654_().m_6237_();
        CompletableFuture.runAsync(() -> {
            FalloutVisualizer.generateFalloutMap(zone, serverDir);
        });
    }

    /**
     * Computes wind direction from the server's WEATHER state and
     * the current in-game TIME.
     *
     * Logic:
     *   dx = cos(windAngle)   [east-west component]
     *   dz = sin(windAngle)   [north-south component]
     *   dy = small vertical component, only while raining and thundering
     *
     * The angle is influenced by:
     *   - the time of day
     *   - the current DIMENSION (hash of its id, deterministic but varied between dimensions)
     *   - thunderstorms (erratic deflection)
     */
    private static Vec3 getServerWindDirection(ServerLevel level) {
        long gameTime   = level.m_46468_();
        long dimSeed    = level.m_46472_().m_135782_().toString().hashCode();

        // How much the sun/moon disk has progressed over the day (0.0 – 1.0)
        double dayProgress = (gameTime % 24000L) / 24000.0;

        // Compute a base wind angle from time + dimension
        double baseAngle = dayProgress * Math.PI * 2.0;
        // String hashes can be negative, so dimOffset lies anywhere in (-2π, 2π). cos and sin
        // accept either sign.
        double dimOffset = ((dimSeed % 360) / 360.0) * Math.PI * 2.0;
        // For example, tick 6000 of the day gives dayProgress 0.25 and a base of π/2, which
        // contributes π/4. A whole day turns the wind by π.
        double windAngle = baseAngle * 0.5 + dimOffset; // half a turn per day

        // Slightly push the angle depending on the WEATHER
        if (level.m_46470_()) {
            // This swings by up to ±0.3 rad with the tick, so explosions a few ticks apart can get
            // different directions.
            windAngle += Math.sin(gameTime * 0.1) * 0.3; // thunderstorms: erratic winds
        }

        double dx = Math.cos(windAngle);
        double dz = Math.sin(windAngle);
        // Small updraft during thunderstorms
        double dy = level.m_46471_() && level.m_46470_() ? 0.05 : 0.0;

        // Normalize the vector to length 1
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // dx and dz lie on the unit circle, so len is at least 1 and never zero. With dy = 0 the
        // vector comes back unchanged.
        return new Vec3(dx / len, dy / len, dz / len);
    }

    /**
     * Determine wind speed from time of day and weather.
     *
     * Logic:
     *   - Midday: strong solar heating → stronger surface winds
     *   - Night: weak winds
     *   - Otherwise: normal winds
     *   - Rain: 2.5× wind
     *   - Thunderstorm: additional 1.5× wind
     */
    private static double getServerWindSpeedMs(ServerLevel level) {
        // Hour of day: 0 = 06:00, 6 = 12:00, 12 = 18:00, 18 = 00:00
        double hourOfDay = (level.m_46468_() % 24000L) / 1000.0;

        // Wind factor depending on time of day
        double timeFactor;
        // hourOfDay is in [0, 24). Both bounds are inclusive: 4.0 still counts as weak, and 10.0
        // and 16.0 count as strong.
        if (hourOfDay >= 10 && hourOfDay <= 16) {
            timeFactor = 1.3; // strongest convection
        } else if (hourOfDay >= 22 || hourOfDay <= 4) {
            timeFactor = 0.7; // weak wind
        } else {
            timeFactor = 1.0; // normal
        }

        // Weather multipliers
        double weatherMult = level.m_46471_() ? 2.5 : 1.0;
        // With both weather flags set, the multiplier is 3.75. Speeds range from 4 × 0.7 = 2.8 m/s
        // up to 4 × 1.3 × 3.75 = 19.5 m/s.
        if (level.m_46470_())   weatherMult *= 1.5;

        // Base wind of 4 m/s
        return 4.0 * timeFactor * weatherMult;
    }

    // ------------------------------------------------------------------
    // Dose rate queries
    // ------------------------------------------------------------------

    /** Highest dose rate of all zones at world position pos, right now. */
    public static double getRadiationLevel(ServerLevel level, Vec3 pos) {
        FalloutManager mgr = getOrCreate(level);
        long currentTick    = level.m_46467_();
        double highest      = 0.0;
        for (RadiationZone z : mgr.zones) {
            // Zones do not add up; the strongest single zone wins. With no zones, or only negative
            // values, the result is 0.0.
            highest = Math.max(highest, z.getRadiationLevel(pos, currentTick));
        }
        return highest;
    }

    /** Highest H+1 dose rate (standardised reference) of all zones. */
    public static double getRadiationLevelH1(ServerLevel level, Vec3 pos) {
        FalloutManager mgr = getOrCreate(level);
        double highest      = 0.0;
        // The same max-not-sum rule applies, but no current tick is passed here.
        for (RadiationZone z : mgr.zones) {
            highest = Math.max(highest, z.getRadiationLevelH1(pos));
        }
        return highest;
    }

    /** Returns a copy of all active zones. */
    public static List<RadiationZone> getActiveZones(ServerLevel level) {
        // This is a shallow copy. Callers can iterate it while zones is pruned, but the
        // RadiationZone objects themselves are shared.
        return new ArrayList<>(getOrCreate(level).zones);
    }

    /** Wipes all active zones. */
    public static void clearAllZones(ServerLevel level) {
        FalloutManager mgr = getOrCreate(level);
        mgr.zones.clear();
        mgr.m_77762_();
        LOGGER.info("[WMD] Cleared all radiation zones.");
    }

    // ------------------------------------------------------------------
    // Server tick: prune decayed zones at the end of every tick
    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The event fires for both phases. Filtering to END makes pruning run once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // getOrCreate runs for every level on every tick, so each level gets a manager even if
        // nothing has exploded there.
        event.getServer().m_129785_().forEach(level -> {
            FalloutManager mgr = getOrCreate(level);
            long now           = level.m_46467_();
            boolean changed    = false;
            Iterator<RadiationZone> it = mgr.zones.iterator();
            while (it.hasNext()) {
                RadiationZone z = it.next();
                if (z.isFullyDecayed(now)) {
                    // Removal goes through the iterator. Removing from zones directly inside this
                    // loop would throw ConcurrentModificationException.
                    it.remove();
                    changed = true;
                    LOGGER.info("[WMD] Fallout zone ({} kT) has fully decayed and "
                            + "was therefore removed.",
                            String.format("%.1f", z.getYieldKT()));
                }
            }
            // This is only called when something was removed, so idle ticks leave the data
            // untouched.
            if (changed) mgr.m_77762_();
        });
    }

    // ------------------------------------------------------------------
    // SavedData persistence
    // ------------------------------------------------------------------

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // Zones are written in list order, and load restores that same order.
        for (RadiationZone z : zones) list.add(z.save());
        tag.m_128365_("zones", list);
        return tag;
    }

    public static FalloutManager load(CompoundTag tag) {
        FalloutManager mgr = new FalloutManager();
        // This key must match the one written in m_7176_.
        ListTag list = tag.m_128437_("zones", 10);
        for (int i = 0; i < list.size(); i++) {
            mgr.zones.add(RadiationZone.load(list.m_128728_(i)));
        }
        LOGGER.info("[WMD] Loaded {} radiation zone(s) from save data.", mgr.zones.size());
        return mgr;
    }

    private static FalloutManager getOrCreate(ServerLevel level) {
        // load, the no-arg constructor and DATA_NAME are passed together. Zones are kept per
        // level, so a zone in one level never shows up in another level's queries.
        return level.m_8895_().m_164861_(
                FalloutManager::load,
                FalloutManager::new,
                DATA_NAME
        );
    }
}

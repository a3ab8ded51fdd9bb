/*
 * Looks up approximate ground heights from Distant Horizons terrain data without making the caller
 * wait. getGroundY and prefetchShockwavePath turn a position into the key of a 4-block grid cell
 * and answer from the cache map when they can. Otherwise they mark the key in the pending map and
 * queue fetchAndStore on one background thread. That thread stores the first non-air column height
 * plus 2.5 and then clears the mark. tickEviction and invalidate empty both maps and drop the
 * shared DH soft cache.
 */
package com.selmerix.wmd.client.render;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.interfaces.data.IDhApiTerrainDataCache;
import com.seibel.distanthorizons.api.interfaces.data.IDhApiTerrainDataRepo;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.objects.DhApiResult;
import com.seibel.distanthorizons.api.objects.data.DhApiTerrainDataPoint;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Caches DH terrain surface Y values keyed by snapped XZ coordinate.
 * Lookups are fetched asynchronously on a single daemon thread; the whole
 * cache is cleared every {@code EVICT_TICKS} calls to {@link #tickEviction()}.
 */
public final class DhTerrainHeightCache {

    private DhTerrainHeightCache() {}

    /**
     * Cell size in blocks used by snap.
     */
    private static final int GRID       = 4;
    /**
     * Number of tickEviction calls between full clears.
     */
    private static final int EVICT_TICKS = 30000;

    private static final ConcurrentHashMap<Long, Float>   cache   = new ConcurrentHashMap<>();
    /**
     * Keys with a fetch queued or running, so the same cell is not submitted again while one is
     * outstanding.
     */
    private static final ConcurrentHashMap<Long, Boolean> pending = new ConcurrentHashMap<>();
    private static final AtomicInteger evictTimer = new AtomicInteger(0);

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "WMD-DhTerrain");
        t.setDaemon(true);
        return t;
    });

    /**
     * Created lazily on the worker thread and reused across fetches; volatile so a reset to null
     * from another thread is seen by the worker.
     */
    private static volatile IDhApiTerrainDataCache dhDataCache = null;

    /**
     * Returns fallback on the first request for a cell and on every later request until the worker
     * has stored a height.
     */
    public static float getGroundY(IDhApiLevelWrapper level, double x, double z, float fallback) {
        if (level == null) return fallback;
        long key = packXZ(snap(x), snap(z));
        Float cached = cache.get(key);
        if (cached != null) return cached;

        // putIfAbsent returns null only for the caller that inserted the mark, so concurrent
        // callers for one cell submit a single task.
        if (pending.putIfAbsent(key, Boolean.TRUE) == null) {
            // The raw x and z, not the snapped corner, are fetched, so a cell holds the height of
            // whichever point in it was requested first.
            executor.submit(() -> fetchAndStore(level, x, z, key));
        }
        return fallback;
    }

    /**
     * Pre-warms the cache in expanding rings around the origin.
     */
    public static void prefetchShockwavePath(IDhApiLevelWrapper level,
                                              double originX, double originZ,
                                              double maxRadius,
                                              double radiusStepBlocks,
                                              int angleSteps) {
        // Each uncached point is queued on the executor thread, not fetched on the caller's thread.
        double angleStep = 2.0 * Math.PI / angleSteps;
        // Example: maxRadius 100, step 20 and angleSteps 36 give rings at 20, 40, 60, 80 and 100
        // with 36 points each. That is at most 180 tasks, and fewer when points share a cell.
        for (double r = radiusStepBlocks; r <= maxRadius; r += radiusStepBlocks) {
            for (int a = 0; a < angleSteps; a++) {
                double angle = angleStep * a;
                double x = originX + Math.cos(angle) * r;
                double z = originZ + Math.sin(angle) * r;
                long key = packXZ(snap(x), snap(z));
                if (!cache.containsKey(key) && pending.putIfAbsent(key, Boolean.TRUE) == null) {
                    executor.submit(() -> fetchAndStore(level, x, z, key));
                }
            }
        }
    }

    public static void tickEviction() {
        // After 30000 calls everything is dropped at once, so the lookups that follow refetch from
        // scratch.
        if (evictTimer.incrementAndGet() >= EVICT_TICKS) {
            evictTimer.set(0);
            cache.clear();
            pending.clear();
            dhDataCache = null;
        }
    }

    public static void invalidate() {
        cache.clear();
        pending.clear();
        dhDataCache = null;
        evictTimer.set(0);
    }

    private static void fetchAndStore(IDhApiLevelWrapper level, double x, double z, long key) {
        try {
            IDhApiTerrainDataRepo repo = DhApi.Delayed.terrainRepo;
            if (repo == null) return;

            // Only the single worker thread assigns the field here, so no lock is used.
            if (dhDataCache == null) dhDataCache = repo.createSoftCache();
            DhApiResult<DhApiTerrainDataPoint[]> result =
                    repo.getColumnDataAtBlockPos(level, (int) Math.floor(x), (int) Math.floor(z), dhDataCache);

            // No entry is stored when DH is not ready, the call fails or the column holds only
            // air, so later lookups for that cell queue another fetch.
            if (result != null && result.success && result.payload != null && result.payload.length > 0) {
                for (DhApiTerrainDataPoint point : result.payload) {
                    if (point.blockStateWrapper != null && !point.blockStateWrapper.isAir()) {
                        // The stored value is the block top Y plus 2.5, not the raw surface.
                        cache.put(key, point.topYBlockPos + 2.5f);
                        break;
                    }
                }
            }
        } catch (Throwable ignored) {
        } finally {
            // Runs even after an exception, so a failed cell can be requested again instead of
            // staying marked.
            pending.remove(key);
        }
    }

    /**
     * Floors toward negative infinity: x = 7.9 gives 4, and x = -1.5 gives floor(-0.375) = -1,
     * hence -4.
     */
    private static int  snap(double v)     { return ((int) Math.floor(v / GRID)) * GRID; }
    /**
     * Each half keeps all 32 bits of its offset value, x in the high half and z in the low, so
     * distinct (x, z) pairs give distinct keys.
     */
    private static long packXZ(int x, int z) {
        long ux = (x + 2_000_000) & 0xFFFFFFFFL;
        long uz = (z + 2_000_000) & 0xFFFFFFFFL;
        return (ux << 32) | uz;
    }
}

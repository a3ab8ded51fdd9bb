/*
 * Wraps Distant Horizons API reads so callers get plain values instead of exceptions. Each method
 * reads one of DhApi.Delayed's fields and derives a number or object from it. When that field is
 * null, the setting is unusable or any Throwable is thrown, the method returns a fixed fallback
 * instead: -1, 7.5, 32000, false or null. The only shared state is the last message passed to log.
 */
package com.selmerix.wmd.client.render;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfig;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiRenderProxy;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiWorldProxy;
import com.seibel.distanthorizons.api.objects.DhApiResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DistantHorizonsCompat {

    private DistantHorizonsCompat() {}

    private static final Logger LOGGER =
            LogManager.getLogger("DistantHorizonsCompat");

    /**
     * Last message written by log, kept so that repeats are suppressed.
     */
    private static String lastLogState = "";

    /**
     * Returns -1 when the proxy, result or payload is missing, the call reports failure, or the id
     * is zero or negative; only positive ids get through.
     */
    public static int getDhDepthTextureId() {
        try {
            IDhApiRenderProxy proxy = DhApi.Delayed.renderProxy;
            if (proxy == null) return -1;
            DhApiResult<Integer> result = proxy.getDhDepthTextureId();
            if (result == null) return -1;
            // Goes through log, so a failure repeated every call is written once until its message
            // changes.
            if (!result.success) { log("DH depth texture unavailable: " + result.message); return -1; }
            if (result.payload == null) return -1;
            int id = result.payload;
            if (id > 0) return id;
        } catch (Throwable t) { LOGGER.warn("[DistantHorizonsCompat] {}", t.getMessage()); }
        return -1;
    }

    /** DH near clip capped at 7.5 blocks. */
    public static float getDhNearClip() {
        try {
            IDhApiRenderProxy proxy = DhApi.Delayed.renderProxy;
            if (proxy == null) return 7.5f;
            // Example: a raw value of 12 gives 7.5, while a raw value of 3 stays 3.
            float raw = proxy.getNearClipPlaneDistanceInBlocks(0f);
            return Math.min(raw, 7.5f);
        } catch (Throwable ignored) {}
        return 7.5f;
    }

    /** DH far clip = (lod chunk distance * 16 + 512) * 2. */
    public static float getDhFarClip() {
        // Example: 64 chunks gives (64 * 16 + 512) * 2 = 3072; a zero or negative distance falls
        // back to 32000.
        try {
            IDhApiConfig configs = DhApi.Delayed.configs;
            if (configs == null) return 32_000f;
            int lodChunkDist = configs.graphics().chunkRenderDistance().getValue();
            if (lodChunkDist <= 0) return 32_000f;
            return (lodChunkDist * 16 + 512) * 2.0f;
        } catch (Throwable ignored) {}
        return 32_000f;
    }

    /**
     * User-configured DH render distance in BLOCKS (not chunks).
     * Returns -1 if unavailable.
     */
    public static float getDhRenderDistBlocks() {
        try {
            IDhApiConfig configs = DhApi.Delayed.configs;
            if (configs == null) return -1f;
            int lodChunkDist = configs.graphics().chunkRenderDistance().getValue();
            if (lodChunkDist <= 0) return -1f;
            // Example: 32 chunks gives 512 blocks.
            return lodChunkDist * 16.0f;
        } catch (Throwable ignored) { return -1f; }
    }

    /** True when DH LOD rendering is enabled. */
    public static boolean isDhRenderingEnabled() {
        try {
            IDhApiConfig configs = DhApi.Delayed.configs;
            if (configs == null) return false;
            Boolean enabled = configs.graphics().renderingEnabled().getValue();
            // A null setting value counts as disabled.
            return Boolean.TRUE.equals(enabled);
        } catch (Throwable ignored) { return false; }
    }

    public static IDhApiLevelWrapper getDhLevel() {
        try {
            IDhApiWorldProxy worldProxy = DhApi.Delayed.worldProxy;
            // Returns null until a world is loaded; only the single-player level is requested.
            if (worldProxy == null || !worldProxy.worldLoaded()) return null;
            return worldProxy.getSinglePlayerLevel();
        } catch (Throwable ignored) { return null; }
    }

    private static void log(String state) {
        // Only a message that differs from the previous one is logged, so two alternating messages
        // are each logged every time.
        if (!state.equals(lastLogState)) { lastLogState = state; LOGGER.info("[DistantHorizonsCompat] {}", state); }
    }
}

/*
 * Checks the client both with and without Distant Horizons. With the wmd.dh property set only
 * while the client starts, it builds a stone tower, wraps the render proxy to count depth-texture
 * reads, draws a blast and polls the terrain-height cache for two columns. Without the property,
 * the compatibility getters return their empty values and the blast is still drawn.
 */
package com.selmerix.wmd.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiRenderProxy;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.objects.DhApiResult;
import com.selmerix.wmd.client.render.DhTerrainHeightCache;
import com.selmerix.wmd.client.render.DistantHorizonsCompat;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Client;

/** Job 26: with Distant Horizons present, ring heights from its terrain and its depth in the merge; absent, no change. */
class DistantHorizonsTest {
    @TempDir
    Path run;

    @Test
    void presentItGivesTheRingItsTerrainAndTheDepthMergeItsTexture() throws Exception {
        System.setProperty("wmd.dh", "true");
        Client client;
        try {
            client = FlyingNukeTest.start(run, "");
        } finally {
            // Cleared in finally, so the other test and any later client start without the
            // property even when start throws.
            System.clearProperty("wmd.dh");
        }
        // A tower where the first ring point (radius 320, angle 0) lies, beyond the client's 12 chunks around the player.
        for (int y = 64; y < 70; y++) client.action("place minecraft:stone 320 " + y + " 0");
        IDhApiRenderProxy proxy = DhApi.Delayed.renderProxy;
        AtomicInteger depthReads = new AtomicInteger();
        // The wrapper hands both calls to the previous proxy and only counts depth reads, so
        // rendering itself is unchanged.
        DhApi.Delayed.renderProxy = new IDhApiRenderProxy() {
            @Override
            public DhApiResult<Integer> getDhDepthTextureId() {
                depthReads.incrementAndGet();
                return proxy.getDhDepthTextureId();
            }

            @Override
            public float getNearClipPlaneDistanceInBlocks(float partialTicks) {
                return proxy.getNearClipPlaneDistanceInBlocks(partialTicks);
            }
        };
        assertTrue(blastDrawn(client));
        assertTrue(depthReads.get() > 0, "the depth merge did not read the Distant Horizons depth texture");
        IDhApiLevelWrapper level = DistantHorizonsCompat.getDhLevel();
        assertEquals(72.5f, groundY(level, 320.5, 0.5), "the tower's top (70) + 2.5");
        // 352.5 lies 32 blocks further out on the same row, past the tower, so it reads the flat
        // ground.
        assertEquals(66.5f, groundY(level, 352.5, 0.5), "the flat ground's top (64) + 2.5");
    }

    @Test
    void absentTheModRunsUnchanged() throws Exception {
        Client client = FlyingNukeTest.start(run, "");
        assertEquals(-1, DistantHorizonsCompat.getDhDepthTextureId());
        assertNull(DistantHorizonsCompat.getDhLevel());
        assertFalse(DistantHorizonsCompat.isDhRenderingEnabled());
        assertTrue(blastDrawn(client));
    }

    /** A 1 kt blast seen from 150 blocks off: its frame differs from the sky's clear colour. */
    private boolean blastDrawn(Client client) throws Exception {
        // Clearing torexes left by an earlier call keeps an old blast from making the frame
        // differ.
        ClientNukeTorexRenderer.clearAllTorexes();
        client.action("tp 0 70 -150");
        client.action("/spawnnuke direct 0 64 0 1");
        client.tick(20);
        client.frame(0);
        Path shot = run.resolve("blast.png");
        client.screenshot(shot);
        BufferedImage image = ImageIO.read(shot.toFile());
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Masking with 0xFFFFFF drops the alpha byte, so only the colour is compared.
                if ((image.getRGB(x, y) & 0xFFFFFF) != 0x9EC2FF) return true;
            }
        }
        return false;
    }

    /** The cached ground height of the column, once its fetch on the cache's thread has come back. */
    private static float groundY(IDhApiLevelWrapper level, double x, double z) throws InterruptedException {
        // NaN is passed as the fallback so that a column not yet fetched can be told apart from
        // any real height.
        float y = DhTerrainHeightCache.getGroundY(level, x, z, Float.NaN);
        // Polls at most 100 times, 20 ms apart, about 2 s in all; if the fetch has not come back
        // by then, NaN is returned and the equality check fails.
        for (int i = 0; i < 100 && Float.isNaN(y); i++) {
            Thread.sleep(20);
            y = DhTerrainHeightCache.getGroundY(level, x, z, Float.NaN);
        }
        return y;
    }
}

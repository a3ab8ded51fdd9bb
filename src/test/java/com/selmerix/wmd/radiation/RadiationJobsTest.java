/*
 * Runs the fallout features end to end against one dedicated server that is started once for the
 * whole class, driving it through chat commands, ticks and direct FalloutManager calls. The
 * server, its temporary run folder and the config change are shared by every test. @BeforeEach
 * empties the overworld's zones so that each test starts with none. Any test that stops the server
 * starts it again before it returns. Zone checks read FalloutManager.getActiveZones, reply checks
 * read the host's captured output, and map checks poll the wmd_debug folder for PNGs that are
 * written in the background.
 */
package com.selmerix.wmd.radiation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selmerix.wmd.config.ServerConfig;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Jobs 15-18: fallout zones and their PNG maps, persistence and decay, /radiation, and the radiation queries. */
class RadiationJobsTest {
    @TempDir
    static Path run;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        host = new Host(Dist.DEDICATED_SERVER, run);
        host.load();
        host.startServer();
        // The setting stays off for every test in the class, because it is set once and never
        // restored.
        ServerConfig.ENABLE_DESTRUCTION.set(false); // the crater has its own test
    }

    @BeforeEach
    void clear() {
        // Zones persist on the shared world between tests, so without this step the counts and the
        // empty-list checks would see zones left by earlier tests.
        FalloutManager.clearAllZones(host.overworld());
    }

    private static List<RadiationZone> zones() {
        return FalloutManager.getActiveZones(host.overworld());
    }

    private static List<String> replies(String command) {
        host.output.clear();
        host.command(command);
        return List.copyOf(host.output);
    }

    /** The map the background task writes, named ..._<yield>kt.png, once it can be read whole (a minute at most). */
    private static BufferedImage png(String yield) throws Exception {
        // The loop makes up to 600 passes with a 100 ms sleep after each one, which gives the
        // one-minute limit.
        for (int i = 0; i < 600; i++, Thread.sleep(100)) {
            File[] files = run.resolve("wmd_debug").toFile().listFiles((dir, name) -> name.endsWith("_" + yield + "kt.png"));
            try {
                // The file list is null while wmd_debug does not exist yet, and ImageIO.read gives
                // null when no reader accepts the file, so both cases lead to another pass.
                BufferedImage image = files != null && files.length > 0 ? ImageIO.read(files[0]) : null;
                if (image != null) return image;
            } catch (IOException stillBeingWritten) {
                // read it again on the next pass
            }
        }
        throw new AssertionError("No map for " + yield + " kt in wmd_debug/");
    }

    /**
     * The mask drops the alpha byte, so only the RGB value is compared with the target colour.
     */
    private static int pixels(BufferedImage image, int rgb) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) n++;
        }
        return n;
    }

    @Test
    void job15BlastAndTestCommandCreateZonesWithTheLevelsWindAndPngMaps() throws Exception {
        // The blast zone is created before the test command runs, so it is index 0 and the
        // /radiation test zone is index 1.
        host.command("/spawnnuke direct 0 64 0 0.1");
        host.tick();
        host.command("/radiation test 0.2 5");
        List<RadiationZone> zones = zones();
        assertEquals(2, zones.size());
        assertEquals(0.1, zones.get(0).getYieldKT());
        assertEquals(2.8, zones.get(0).getWindSpeedMs(), 1e-9); // 4 m/s × 0.7 in the small hours, clear weather
        assertEquals(5.0, zones.get(1).getWindSpeedMs());
        // Zone 1 overrides only the wind speed, 5 m/s. Its direction still comes from the level,
        // so one component of the two normalized wind vectors must agree.
        assertEquals(zones.get(0).getWindNorm().f_82479_, zones.get(1).getWindNorm().f_82479_, 1e-3); // the level's direction
        for (String yield : new String[] {"0.1", "0.2"}) {
            BufferedImage map = png(yield);
            assertTrue(pixels(map, 0xFFFF00) > 1000 && pixels(map, 0xA00000) > 0, yield + " kt: no plume"); // light ... lethal
        }
    }

    @Test
    void job16ZonesSurviveARestartAndFullyDecayedOnesArePrunedOnTicks() throws Exception {
        // The command is used before the restart so that the zone must come back from the save and
        // not from memory.
        host.command("/radiation test 0.01");
        host.stop();
        host.startServer();
        assertEquals(1, zones().size());
        assertEquals(0.01, zones().get(0).getYieldKT());

        // The world comes back 2,000,000 ticks (333 rad-hours, factor below 0.001) later.
        host.stop();
        // The change to level.dat is made while the server is stopped, so the next start loads the
        // advanced game time.
        File levelDat = run.resolve("world/level.dat").toFile();
        CompoundTag root = NbtIo.m_128937_(levelDat);
        root.m_128469_("Data").m_128356_("Time", root.m_128469_("Data").m_128454_("Time") + 2_000_000L);
        NbtIo.m_128944_(root, levelDat);
        host.startServer();
        // Loading keeps the decayed zone. Only the tick that follows removes it.
        assertEquals(1, zones().size());
        host.tick();
        assertEquals(List.of(), zones());
    }

    @Test
    void job17RadiationCommandReplies() {
        // Each /radiation test below places its zone at the player, so the replies show this
        // position.
        host.player.m_6034_(100, 64, -50);
        assertEquals(List.of("No active fallout zones."), replies("/radiation list"));
        assertEquals(List.of("No zones to visualise."), replies("/radiation visualize"));
        assertEquals(List.of("No active zones."), replies("/radiation decay"));
        assertEquals(List.of("Dose rate (now)  : 0.00 r/hr", "Dose rate (H+1)  : 0.00 r/hr", "Safe       (<1    r/hr)"),
                replies("/radiation check"));
        // The message comes from the argument type's lower bound of 0.001. A yield of 0 is
        // rejected before the command runs.
        assertTrue(replies("/radiation test 0").get(0).startsWith("Double must not be less than 0.001"));
        assertTrue(replies("/radiation test 1 91").get(0).startsWith("Double must not be more than 90.0"));
        // Neither rejected command creates a zone.
        assertEquals(List.of(), zones());

        assertEquals(List.of("Created fallout zone: 0.01 kt (world wind) at (100, 64, -50)", "PNG saved to wmd_debug/"),
                replies("/radiation test 0.01"));
        assertEquals("Created fallout zone: 0.01 kt with wind override 6.0 m/s at (100, 64, -50)", replies("/radiation test 0.01 6").get(0));
        List<String> list = replies("/radiation list");
        assertEquals("Active fallout zones: 2", list.get(0));
        // Index 2 is the second zone's line. The yield is printed with one decimal, so 0.01 kt
        // shows as 0.0.
        assertTrue(list.get(2).matches("  2\\. 0\\.0 kt at \\(100, 64, -50\\)  wind 6\\.0 m/s  decay ×1\\.000  max ~\\d+ blk"), list.get(2));
        // The player stands at the ground zero of both zones, and no time has passed, so the dose
        // now and the dose at H+1 are the same.
        assertEquals(List.of("Dose rate (now)  : 1000.00 r/hr", "Dose rate (H+1)  : 1000.00 r/hr", "Lethal     (>=1000 r/hr)"),
                replies("/radiation check"));
        // No ticks have passed since the zones were created, so 0 rad-hours have elapsed and each
        // factor is exactly 1.
        assertEquals(List.of("Decay (1 rad-hour = 6000 ticks):", "  1. 0.0 kt: 0.0 rad-hours have elapsed, factor = ×1.0000",
                "  2. 0.0 kt: 0.0 rad-hours have elapsed, factor = ×1.0000"), replies("/radiation decay"));
        assertEquals(List.of("Generated 2 PNG map(s) → wmd_debug/"), replies("/radiation visualize"));
        assertEquals(List.of("Cleared 2 radiation zone(s)."), replies("/radiation clear"));
        assertEquals(List.of(), zones());
    }

    @Test
    void job18RadiationQueriesAreHighDownwindZeroUpwindAndClearEmpties() {
        ServerLevel level = host.overworld();
        Vec3 gz = new Vec3(1000, 64, 1000);
        FalloutManager.createFalloutZone(level, gz, 0.01);
        RadiationZone zone = zones().get(0);
        // The downwind probe lies 0.3 of the maximum extent along the wind. The upwind probe lies
        // a full extent against it.
        Vec3 downwind = gz.m_82549_(zone.getWindNorm().m_82490_(0.3 * zone.getMaxDownwindExtent()));
        Vec3 upwind = gz.m_82546_(zone.getWindNorm().m_82490_(zone.getMaxDownwindExtent()));
        assertTrue(FalloutManager.getRadiationLevel(level, downwind) >= 1.0);
        assertEquals(FalloutManager.getRadiationLevelH1(level, downwind), FalloutManager.getRadiationLevel(level, downwind)); // within H+1
        assertEquals(0.0, FalloutManager.getRadiationLevel(level, upwind));
        assertEquals(0.0, FalloutManager.getRadiationLevelH1(level, upwind));

        FalloutManager.clearAllZones(level);
        assertEquals(List.of(), zones());
        // After the zones are cleared, the H+1 query also reads 0 at the point that was hot
        // before.
        assertEquals(0.0, FalloutManager.getRadiationLevelH1(level, downwind));
    }
}

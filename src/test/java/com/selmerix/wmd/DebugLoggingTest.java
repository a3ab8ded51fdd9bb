/*
 * Writes a debug config with debugLogging on, loads a dedicated-server host and expects two mod
 * loggers at DEBUG. Then, with the server running, it flips the flag in the file and expects one
 * of those loggers at ERROR after a single tick.
 */
package com.selmerix.wmd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraftforge.api.distmarker.Dist;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Job 2: debugLogging sets the mod's loggers to DEBUG, else ERROR, on load and when its file changes. */
class DebugLoggingTest {
    @TempDir
    Path run;

    @Test
    void debugLoggingFollowsTheConfigOnLoadAndReload() throws Exception {
        Path debug = run.resolve("config/wmd-debug.toml");
        Files.createDirectories(debug.getParent());
        // The file is written before load, so the first read already sees true instead of a
        // default.
        Files.writeString(debug, "[debug]\ndebugLogging = true\n");
        Host host = new Host(Dist.DEDICATED_SERVER, run);
        host.load();
        assertEquals(Level.DEBUG, LogManager.getLogger("NukeCraterManager").getLevel());
        assertEquals(Level.DEBUG, LogManager.getLogger("WMD").getLevel());

        host.startServer();
        Files.writeString(debug, "[debug]\ndebugLogging = false\n");
        host.tick(); // the changed file is read again
        assertEquals(Level.ERROR, LogManager.getLogger("NukeCraterManager").getLevel());
    }
}

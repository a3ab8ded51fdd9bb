/*
 * Runs the launcher's data generation into a temporary run directory and checks that the biome
 * JSON it writes matches the copy on the test classpath byte for byte.
 */
package com.selmerix.wmd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** Job 6: the launcher's data run writes the wmd:nuclear_wasteland biome, equal to the one the mod ships. */
class DataGenTest {
    @TempDir
    Path run;

    @Test
    void dataRunWritesTheShippedBiome() throws Exception {
        System.setProperty("wmd.run", run.toString());
        Launcher.main(new String[] {"data", run.resolve("generated").toString()});
        byte[] generated = Files.readAllBytes(run.resolve("generated/data/wmd/worldgen/biome/nuclear_wasteland.json"));
        try (InputStream shipped = getClass().getResourceAsStream("/data/wmd/worldgen/biome/nuclear_wasteland.json")) {
            // assertArrayEquals compares raw bytes, so a difference only in whitespace, key order
            // or line endings still fails the test.
            assertArrayEquals(shipped.readAllBytes(), generated);
        }
    }
}

/*
 * Starts one client for both tests and drives the wmd config screen through text actions. The
 * first test opens the screen over a plain parent, changes one widget of each kind, then checks
 * the return to that parent and the saved TOML. The second types into the Max Particles box and
 * checks the value that gets stored.
 */
package com.selmerix.wmd.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selmerix.wmd.config.ClientConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Client;

/** Job 24: the config screen, opened from the mods list, edits and saves the client config, and Done goes back. */
class ConfigScreenTest {
    @TempDir
    static Path run;
    static Client client;

    @BeforeAll
    static void start() throws Exception {
        client = FlyingNukeTest.start(run, "");
    }

    private static void actions(String... lines) throws Exception {
        for (String line : lines) client.action(line);
    }

    @Test
    void eachKindOfWidgetSavesItsValueAndDoneReturnsToTheParent() throws Exception {
        // An anonymous Screen gives a distinct parent object that assertSame can check once Done
        // is clicked.
        Screen mods = new Screen(Component.m_237113_("Mods")) { };
        client.mc.m_91152_(mods);
        actions("config wmd", "click Max Particles", "type 500000", "slide Particle Size 2.5", "click Particle Texture",
                "click Effects", "click Screen Shake", "click Done");
        assertSame(mods, client.mc.f_91080_);
        String toml = Files.readString(run.resolve("config/wmd-client.toml"));
        for (String value : List.of("maxParticles = 500000", "particleSizeMultiplier = 2.5",
                "particleTextureMode = \"MULTI_TEXTURE\"", "screenShakeEnabled = false")) {
            assertTrue(toml.contains(value), value + " not in\n" + toml);
        }
    }

    @Test
    void typedMaxParticlesAreClampedIntoRange() throws Exception {
        actions("config wmd", "click Max Particles", "type 50");
        // Typing 50 stores the lower bound 100000 while the box goes on showing 50, as the output
        // line confirms.
        assertEquals(100_000, ClientConfig.MAX_PARTICLES.get());
        assertEquals("Max Particles: 50", client.host.output.get(client.host.output.size() - 1));
        // Whatever seven digits remain are above the maximum, so the upper bound 4000000 is
        // stored.
        actions("type 99999999"); // 7 digits at most
        assertEquals(4_000_000, ClientConfig.MAX_PARTICLES.get());
        // The letter is ignored, and 250000, already in range, is stored and shown as typed.
        actions("type 250000k"); // digits only
        assertEquals(250_000, ClientConfig.MAX_PARTICLES.get());
        assertEquals("Max Particles: 250000", client.host.output.get(client.host.output.size() - 1));
    }
}

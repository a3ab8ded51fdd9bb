package com.selmerix.wmd.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selmerix.wmd.client.render.NukeFlashRenderer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.Camera;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Client;

/** Job 21: a blast at the player's feet brings the flash, the delayed sounds and the shake, each as configured. */
class ClientEffectsTest {
    @TempDir
    Path run;

    @Test
    void flashSoundsAndShakeFollowTheClientConfig() throws Exception {
        Client client = FlyingNukeTest.start(run, "[flash]\nflashDurationTicks = 20\n[screen_effects]\nscreenShakeEnabled = false\n");
        List<String> sounds = new CopyOnWriteArrayList<>();
        AbstractAppender log = new AbstractAppender("sounds", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                sounds.add(event.getMessage().getFormattedMessage());
            }
        };
        log.start();
        ((Logger) LogManager.getLogger("Sound")).addAppender(log);

        client.action("/spawnnuke direct 0 64 0 1");
        client.tick(2);
        client.frame(0);
        Camera camera = client.mc.f_91063_.m_109153_();
        assertEquals(0f, camera.m_90590_(), "no shake with screenShakeEnabled = false");
        assertTrue(NukeFlashRenderer.hasActiveFlashes());
        assertTrue(WorldWind.getWindStrength() > 0); // the client level keeps the server's clock

        Thread.sleep(400); // the ear ringing comes 0.3 s after the blast's sound
        Path config = run.resolve("config/wmd-client.toml");
        Files.writeString(config, Files.readString(config).replace("screenShakeEnabled = false", "screenShakeEnabled = true"));
        client.tick(18); // the first tick reads the changed file again
        client.frame(0);
        assertNotEquals(0f, camera.m_90590_(), "shake with screenShakeEnabled = true");
        assertFalse(NukeFlashRenderer.hasActiveFlashes(), "the flash lasts flashDurationTicks");
        for (String sound : List.of("wmd:nuke_shockwave volume 2.0", "wmd:nuke volume 2.0", "wmd:ear_ringing volume 0.5")) {
            assertTrue(sounds.stream().anyMatch(s -> s.startsWith("Sound " + sound)), sound + " not in " + sounds);
        }

        // Once the blast's shake has run out, a shake of one frame fades to nothing in that frame.
        for (int i = 0; i < 1000; i++) MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0, 0, 0));
        NukeClientEffects.addScreenShake(1, 1);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(0, 0, 0);
        MinecraftForge.EVENT_BUS.post(angles);
        assertEquals(0f, angles.getRoll(), "the earlier shake's strength and length came back");

        // The wind follows the day time set back as well as forward: noon blows harder than midnight.
        client.action("/time set 12000");
        client.tick();
        double noon = WorldWind.getWindStrength();
        client.action("/time set 0");
        client.tick();
        assertTrue(WorldWind.getWindStrength() < noon, "the wind kept noon's strength");
    }
}

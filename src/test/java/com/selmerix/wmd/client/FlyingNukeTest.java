package com.selmerix.wmd.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import javax.imageio.ImageIO;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Client;
import standin.Host;

/** Job 19: /spawnnuke falling sends the trajectory and the client draws the nuke model along it. */
class FlyingNukeTest {
    @TempDir
    Path run;

    /** The client as the launcher starts it (window, mod, server, join): a small window, the fewest particles. */
    static Client start(Path run, String clientConfig) throws Exception {
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/wmd-client.toml"), "[particles]\nmaxParticles = 100000\n" + clientConfig);
        // The blast's crater and fallout are the server's jobs, left out here.
        Files.writeString(run.resolve("config/wmd-server.toml"), "[gameplay]\nenableFallout = false\nenableDestruction = false\n");
        Host host = new Host(Dist.CLIENT, run);
        Client client = new Client(host, 320, 240);
        host.load();
        host.startServer();
        client.join();
        return client;
    }

    @Test
    void theFallingNukeIsDrawnInFlight() throws Exception {
        Client client = start(run, "");
        Path shot = run.resolve("flight.png");
        // Looking up from under the target (the stand-in draws no blocks), the whole flight from the launch disc
        // (200 up, up to 100 off) is in view; the flight takes 1.5 to 1.9 s, the screenshot comes at 1.2 s.
        client.run(new LinkedBlockingQueue<>(List.of("tp 40 54 40", "look 0 -90", "wait 20",
                "/spawnnuke falling 40 40 1", "wait 24", "screenshot " + shot, "quit")));
        assertEquals(1, client.host.packets.get("NukeTrajectoryPacket"));
        BufferedImage image = ImageIO.read(shot.toFile());
        int drawn = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xFFFFFF) != 0x9EC2FF) drawn++; // not the sky's clear colour
            }
        }
        assertTrue(drawn > 0, "the nuke is not on the screenshot");
    }
}

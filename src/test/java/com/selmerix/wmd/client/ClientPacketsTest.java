package com.selmerix.wmd.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selmerix.wmd.entity.NukeTorexManager;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Client;

/** Job 3, the client's half: the torex packets reach ClientNukeTorexRenderer, handled on the client's tick. */
class ClientPacketsTest {
    @TempDir
    Path run;

    @Test
    void torexPacketsStartSyncAndEndTheClientTorex() throws Exception {
        Client client = FlyingNukeTest.start(run, "");
        client.action("/spawnnuke direct 0 64 0 1");
        client.tick(30);
        assertEquals(1, ClientNukeTorexRenderer.getActiveTorexCount());

        // A player joining mid-blast gets the start packet and an update that brings the torex to the server's tick.
        NukeTorexManager.onPlayerJoin(client.host.player);
        client.tick();
        Field field = ClientNukeTorexRenderer.class.getDeclaredField("activeTorexes");
        field.setAccessible(true);
        ClientNukeTorexRenderer.ClientTorex torex =
                ((Map<?, ClientNukeTorexRenderer.ClientTorex>) field.get(null)).values().iterator().next();
        assertTrue(torex.lastServerTick >= 30 && torex.currentTick > torex.lastServerTick, "tick " + torex.currentTick);

        NukeTorexManager.clearAllTorexes(); // sends the end packet
        assertEquals(1, ClientNukeTorexRenderer.getActiveTorexCount(), "handled on the client's next tick, not at once");
        client.tick();
        assertEquals(0, ClientNukeTorexRenderer.getActiveTorexCount());
    }
}

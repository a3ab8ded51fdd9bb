package com.selmerix.wmd.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Job 3: channel wmd:main carries the 5 packets by id, and each survives encode and decode on its way to a player. */
class NetworkTest {
    @TempDir
    Path run;

    @Test
    void channelRegistersThePacketsInOrderAndDeliversThem() throws Exception {
        Host host = new Host(Dist.DEDICATED_SERVER, run);
        host.load();
        assertEquals("wmd:main", NetworkHandler.INSTANCE.getName().toString());
        assertEquals(List.of(NukeTrajectoryPacket.class, NukeTorexStartPacket.class, NukeTorexUpdatePacket.class,
                NukeTorexEndPacket.class, NukeFallTrajectoryPacket.class), NetworkHandler.INSTANCE.messageTypes());

        host.startServer();
        host.command("/spawnnuke falling 10 10 0.5");
        host.command("/spawnnuke direct 0 64 0 0.001");
        host.tick(21); // the blast on the first tick, then an update every 10 ticks
        assertEquals(1, host.packets.get("NukeTrajectoryPacket"));
        assertEquals(1, host.packets.get("NukeTorexStartPacket"));
        assertEquals(2, host.packets.get("NukeTorexUpdatePacket"));
    }
}

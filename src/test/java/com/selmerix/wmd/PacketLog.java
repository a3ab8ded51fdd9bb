package com.selmerix.wmd;

import com.selmerix.wmd.config.ServerConfig;
import com.selmerix.wmd.entity.NukeRaycastManager;
import com.selmerix.wmd.entity.NukeTorexManager;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.network.simple.SimpleChannel;
import standin.Host;

/** The packets sent to players, recorded in order with their bytes, and the server the detonation tests share. */
public final class PacketLog {
    /** One packet: its receiver's name, its class's simple name and its bytes (id byte, UUID, then its fields). */
    public record Sent(String to, String type, FriendlyByteBuf buf) {
        /** The n-th position written right after the UUID: n = 0 is a start packet's blast or a trajectory's start, 1 a trajectory's end. */
        public Vec3 pos(int n) {
            int at = 17 + 24 * n;
            return new Vec3(buf.getDouble(at), buf.getDouble(at + 8), buf.getDouble(at + 16));
        }

        @Override
        public String toString() {
            return to + " " + type;
        }
    }

    private PacketLog() {
    }

    /** A dedicated server with fallout off. */
    public static Host server(Path run) throws Exception {
        Host host = new Host(Dist.DEDICATED_SERVER, run);
        host.load();
        host.startServer();
        ServerConfig.ENABLE_FALLOUT.set(false);
        return host;
    }

    /** Drops pending blasts, torexes and printed lines; returns a new packet record. */
    public static List<Sent> reset(Host host) {
        NukeRaycastManager.clearAllRaycasts();
        NukeTorexManager.clearAllTorexes();
        host.output.clear();
        return record();
    }

    /** Starts a new record: every packet sent from now on is decoded and added to the returned list. */
    public static List<Sent> record() {
        List<Sent> sent = new ArrayList<>();
        SimpleChannel.connection = (to, channel, buf) ->
                sent.add(new Sent(to.m_7755_().getString(), channel.receive(buf, false).getClass().getSimpleName(), buf));
        return sent;
    }

    /** The packets of one type, in order. */
    public static List<Sent> of(List<Sent> sent, String type) {
        return sent.stream().filter(s -> s.type().equals(type)).toList();
    }
}

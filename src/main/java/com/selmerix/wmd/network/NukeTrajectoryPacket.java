/*
 * Notifies clients of a new nuke flight between two points. The id, both positions, a yaw and
 * pitch, the flight time, scale and yield are serialized in a fixed order and decoded the same
 * way. They are then given to NukeSmoothRenderer.createSmoothTrajectory on the client's main
 * thread.
 */
package com.selmerix.wmd.network;

import com.selmerix.wmd.client.NukeSmoothRenderer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from server to clients to notify them about a new nuke trajectory.
 */
public class NukeTrajectoryPacket {
    private final UUID nukeId;
    private final Vec3 startPos;
    private final Vec3 endPos;
    /**
     * Unlike the fall packet, this one carries a single yaw and pitch and no initial velocity, so
     * the client receives endpoints, angles and a duration.
     */
    private final float yaw;
    private final float pitch;
    private final float flightTimeSeconds;
    private final float scale;
    private final double yieldKT;

    public NukeTrajectoryPacket(UUID nukeId, Vec3 startPos, Vec3 endPos, float yaw, float pitch, float flightTimeSeconds, float scale, double yieldKT) {
        this.nukeId = nukeId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.yaw = yaw;
        this.pitch = pitch;
        this.flightTimeSeconds = flightTimeSeconds;
        this.scale = scale;
        this.yieldKT = yieldKT;
    }

    /**
     * After the id come six doubles for the start and end positions, then four floats, then the
     * yield double: 48 + 16 + 8 = 72 bytes. Changing a type or the order here without the same
     * change in decode shifts every later field.
     */
    public static void encode(NukeTrajectoryPacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.nukeId);
        buf.writeDouble(packet.startPos.f_82479_);
        buf.writeDouble(packet.startPos.f_82480_);
        buf.writeDouble(packet.startPos.f_82481_);
        buf.writeDouble(packet.endPos.f_82479_);
        buf.writeDouble(packet.endPos.f_82480_);
        buf.writeDouble(packet.endPos.f_82481_);
        buf.writeFloat(packet.yaw);
        buf.writeFloat(packet.pitch);
        buf.writeFloat(packet.flightTimeSeconds);
        buf.writeFloat(packet.scale);
        buf.writeDouble(packet.yieldKT);
    }

    public static NukeTrajectoryPacket decode(FriendlyByteBuf buf) {
        UUID nukeId = buf.m_130259_();
        // Constructor arguments are evaluated left to right, so each group of three reads restores
        // one position's components in the order written. Start is read before end, as encoded.
        Vec3 startPos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        Vec3 endPos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        float yaw = buf.readFloat();
        float pitch = buf.readFloat();
        float flightTimeSeconds = buf.readFloat();
        float scale = buf.readFloat();
        double yieldKT = buf.readDouble();
        return new NukeTrajectoryPacket(nukeId, startPos, endPos, yaw, pitch, flightTimeSeconds, scale, yieldKT);
    }

    public static void handle(NukeTrajectoryPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Create the smooth trajectory on the client
            NukeSmoothRenderer.createSmoothTrajectory(
                    packet.nukeId,
                    packet.startPos,
                    packet.endPos,
                    packet.yaw,
                    packet.pitch,
                    packet.flightTimeSeconds,
                    packet.scale,
                    packet.yieldKT
            );
        });
        // The packet is reported handled once the work is queued, without waiting for the
        // trajectory to be created.
        context.setPacketHandled(true);
    }
}

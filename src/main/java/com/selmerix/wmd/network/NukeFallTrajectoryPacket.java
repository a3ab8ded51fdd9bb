/*
 * Carries the start of a nuke's ballistic fall from server to clients. Positions, initial
 * velocity, starting yaw and pitch, flight time, scale and yield are written field by field and
 * read back in the same order. On the client's main thread they are handed to
 * NukeSmoothRenderer.createFallTrajectory.
 */
package com.selmerix.wmd.network;

import com.selmerix.wmd.client.NukeSmoothRenderer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent from server to clients to notify them about a nuke starting
 * its ballistic fall.
 */
public class NukeFallTrajectoryPacket {
    private final UUID nukeId;
    private final Vec3 startPos;
    private final Vec3 endPos;
    /**
     * The initial velocity travels as three floats, at 4 bytes each, rather than as a Vec3 of
     * doubles, and handle rebuilds it into a Vec3.
     */
    private final float v0X;
    private final float v0Y;
    private final float v0Z;
    private final float initialYaw;
    private final float initialPitch;
    private final float flightTimeSeconds;
    private final float scale;
    private final double yieldKT;

    public NukeFallTrajectoryPacket(UUID nukeId, Vec3 startPos, Vec3 endPos, float v0X, float v0Y, float v0Z, float initialYaw, float initialPitch, float flightTimeSeconds, float scale, double yieldKT) {
        this.nukeId = nukeId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.v0X = v0X;
        this.v0Y = v0Y;
        this.v0Z = v0Z;
        this.initialYaw = initialYaw;
        this.initialPitch = initialPitch;
        this.flightTimeSeconds = flightTimeSeconds;
        this.scale = scale;
        this.yieldKT = yieldKT;
    }

    /**
     * The write order must match decode exactly. After the id come six doubles for the two
     * positions, then seven floats, then the yield double: 48 + 28 + 8 = 84 bytes past the id.
     */
    public static void encode(NukeFallTrajectoryPacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.nukeId);
        buf.writeDouble(packet.startPos.f_82479_);
        buf.writeDouble(packet.startPos.f_82480_);
        buf.writeDouble(packet.startPos.f_82481_);
        buf.writeDouble(packet.endPos.f_82479_);
        buf.writeDouble(packet.endPos.f_82480_);
        buf.writeDouble(packet.endPos.f_82481_);
        buf.writeFloat(packet.v0X);
        buf.writeFloat(packet.v0Y);
        buf.writeFloat(packet.v0Z);
        buf.writeFloat(packet.initialYaw);
        buf.writeFloat(packet.initialPitch);
        buf.writeFloat(packet.flightTimeSeconds);
        buf.writeFloat(packet.scale);
        buf.writeDouble(packet.yieldKT);
    }

    public static NukeFallTrajectoryPacket decode(FriendlyByteBuf buf) {
        // Java evaluates the Vec3 constructor arguments left to right, so each group of three
        // reads fills the components in the order they were written.
        UUID nukeId = buf.m_130259_();
        Vec3 startPos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        Vec3 endPos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        float v0X = buf.readFloat();
        float v0Y = buf.readFloat();
        float v0Z = buf.readFloat();
        float initYaw = buf.readFloat();
        float initPitch = buf.readFloat();
        float flightTime = buf.readFloat();
        float scale = buf.readFloat();
        double yieldKT = buf.readDouble();
        return new NukeFallTrajectoryPacket(nukeId, startPos, endPos, v0X, v0Y, v0Z, initYaw, initPitch, flightTime, scale, yieldKT);
    }

    public static void handle(NukeFallTrajectoryPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        // The renderer call is queued for the main thread instead of running on the network thread
        // that decoded the packet.
        contextSupplier.get().enqueueWork(() -> {
            NukeSmoothRenderer.createFallTrajectory(
                    packet.nukeId,
                    packet.startPos,
                    packet.endPos,
                    new Vec3(packet.v0X, packet.v0Y, packet.v0Z),
                    packet.initialYaw,
                    packet.initialPitch,
                    packet.flightTimeSeconds,
                    packet.scale,
                    packet.yieldKT
            );
        });
        // The packet is marked handled as soon as the work is queued, without waiting for
        // createFallTrajectory to run.
        contextSupplier.get().setPacketHandled(true);
    }
}

/*
 * Announces a new torex effect to clients with its id, position, scale, type, yield and lifetime.
 * The fields are serialized in a fixed order, decoded in that same order, and passed unchanged to
 * ClientNukeTorexRenderer.startTorex on the client's main thread.
 */
package com.selmerix.wmd.network;

import com.selmerix.wmd.client.ClientNukeTorexRenderer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Network packet to start a nuke torex particle effect.
 * Sent from server to clients.
 */
public class NukeTorexStartPacket {

    private final UUID torexId;
    private final Vec3 position;
    private final float scale;
    /**
     * torexType and maxAge are sent as full 4-byte ints, so any int value passes through
     * unchanged. This class applies no range check to either.
     */
    private final int torexType;
    private final double yieldKT;
    private final int maxAge;

    public NukeTorexStartPacket(UUID torexId, Vec3 position, float scale, int torexType, double yieldKT, int maxAge) {
        this.torexId = torexId;
        this.position = position;
        this.scale = scale;
        this.torexType = torexType;
        this.yieldKT = yieldKT;
        this.maxAge = maxAge;
    }

    /**
     * After the id come three position doubles, the scale float, the type int, the yield double
     * and the maxAge int: 24 + 4 + 4 + 8 + 4 = 44 bytes. decode must read the same sequence.
     */
    public static void encode(NukeTorexStartPacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.torexId);
        buf.writeDouble(packet.position.f_82479_);
        buf.writeDouble(packet.position.f_82480_);
        buf.writeDouble(packet.position.f_82481_);
        buf.writeFloat(packet.scale);
        buf.writeInt(packet.torexType);
        buf.writeDouble(packet.yieldKT);
        buf.writeInt(packet.maxAge);
    }

    public static NukeTorexStartPacket decode(FriendlyByteBuf buf) {
        UUID torexId = buf.m_130259_();
        // The three reads run left to right as constructor arguments, which restores the
        // components in the order they were written.
        Vec3 position = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        float scale = buf.readFloat();
        int torexType = buf.readInt();
        double yieldKT = buf.readDouble();
        int maxAge = buf.readInt();

        return new NukeTorexStartPacket(torexId, position, scale, torexType, yieldKT, maxAge);
    }

    public static void handle(NukeTorexStartPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Client-side: Start the torex particle effect
            ClientNukeTorexRenderer.startTorex(
                    packet.torexId,
                    packet.position,
                    packet.scale,
                    packet.torexType,
                    packet.yieldKT,
                    packet.maxAge
            );
        });
        context.setPacketHandled(true);
    }
}

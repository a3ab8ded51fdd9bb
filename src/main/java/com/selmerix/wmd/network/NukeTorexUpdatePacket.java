/*
 * Carries a torex's id, current tick and position from server to clients. encode and decode share
 * one field order, and handle forwards the values to ClientNukeTorexRenderer.updateTorex on the
 * main thread.
 */
package com.selmerix.wmd.network;

import com.selmerix.wmd.client.ClientNukeTorexRenderer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Network packet to update nuke torex particle effect tick and position.
 * Sent from server to clients.
 */
public class NukeTorexUpdatePacket {

    private final UUID torexId;
    private final int currentTick;
    private final Vec3 position;

    public NukeTorexUpdatePacket(UUID torexId, int currentTick, Vec3 position) {
        this.torexId = torexId;
        this.currentTick = currentTick;
        this.position = position;
    }

    public static void encode(NukeTorexUpdatePacket packet, FriendlyByteBuf buf) {
        buf.m_130077_(packet.torexId);
        // In this packet the tick comes before the position, unlike the start packet, where the
        // position follows the id directly. decode follows this packet's own order: 4 + 24 = 28
        // bytes after the id.
        buf.writeInt(packet.currentTick);
        buf.writeDouble(packet.position.f_82479_);
        buf.writeDouble(packet.position.f_82480_);
        buf.writeDouble(packet.position.f_82481_);
    }

    public static NukeTorexUpdatePacket decode(FriendlyByteBuf buf) {
        UUID torexId = buf.m_130259_();
        int currentTick = buf.readInt();
        Vec3 position = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        return new NukeTorexUpdatePacket(torexId, currentTick, position);
    }

    public static void handle(NukeTorexUpdatePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The update is queued onto the main thread, and the packet is marked handled right after
        // queuing.
        context.enqueueWork(() -> {
            // Client-side: Update the torex particle effect
            ClientNukeTorexRenderer.updateTorex(
                    packet.torexId,
                    packet.currentTick,
                    packet.position
            );
        });
        context.setPacketHandled(true);
    }
}

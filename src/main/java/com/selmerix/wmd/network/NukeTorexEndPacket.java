/*
 * Tells clients to stop one torex effect. Only its UUID travels, and the client's main thread
 * passes it to ClientNukeTorexRenderer.endTorex.
 */
package com.selmerix.wmd.network;

import com.selmerix.wmd.client.ClientNukeTorexRenderer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Network packet to end a nuke torex particle effect.
 */
public class NukeTorexEndPacket {

    private final UUID torexId;

    public NukeTorexEndPacket(UUID torexId) {
        this.torexId = torexId;
    }

    public static void encode(NukeTorexEndPacket packet, FriendlyByteBuf buf) {
        // The id is the whole payload. It is the same kind of key that the start and update
        // packets carry.
        buf.m_130077_(packet.torexId);
    }

    public static NukeTorexEndPacket decode(FriendlyByteBuf buf) {
        UUID torexId = buf.m_130259_();
        return new NukeTorexEndPacket(torexId);
    }

    public static void handle(NukeTorexEndPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Client-side: End the torex particle effect
            ClientNukeTorexRenderer.endTorex(packet.torexId);
        });
        // Handling is reported as done once endTorex is queued, before it actually runs.
        context.setPacketHandled(true);
    }
}

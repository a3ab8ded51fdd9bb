/*
 * Creates the mod's Forge channel and registers five server-to-client packet types on it, each
 * with its static encode, decode and handle methods. register has to run before any of these
 * packets is sent or received.
 */
package com.selmerix.wmd.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {
/**
 * Client and server each compare the other side's version string with this one for equality, so
 * changing it makes mismatched installs reject the channel.
 */
private static final String PROTOCOL_VERSION = "1";
public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("wmd", "main"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
);

public static void register() {
        // Ids are handed out in call order, so the packets get 0 (trajectory) through 4 (fall
        // trajectory). Inserting or reordering a registration shifts the ids, so both sides must
        // register the same list in the same order.
        int packetId = 0;
        // Each message is registered as PLAY_TO_CLIENT, and its handler is dispatched through
        // consumerMainThread.
        INSTANCE.messageBuilder(NukeTrajectoryPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(NukeTrajectoryPacket::encode)
                .decoder(NukeTrajectoryPacket::decode)
                .consumerMainThread(NukeTrajectoryPacket::handle)
                .add();

        // Torex particle packets
        INSTANCE.messageBuilder(NukeTorexStartPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(NukeTorexStartPacket::encode)
                .decoder(NukeTorexStartPacket::decode)
                .consumerMainThread(NukeTorexStartPacket::handle)
                .add();

        INSTANCE.messageBuilder(NukeTorexUpdatePacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(NukeTorexUpdatePacket::encode)
                .decoder(NukeTorexUpdatePacket::decode)
                .consumerMainThread(NukeTorexUpdatePacket::handle)
                .add();

        INSTANCE.messageBuilder(NukeTorexEndPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(NukeTorexEndPacket::encode)
                .decoder(NukeTorexEndPacket::decode)
                .consumerMainThread(NukeTorexEndPacket::handle)
                .add();

        // Fall trajectory packets
        INSTANCE.messageBuilder(NukeFallTrajectoryPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(NukeFallTrajectoryPacket::encode)
                .decoder(NukeFallTrajectoryPacket::decode)
                .consumerMainThread(NukeFallTrajectoryPacket::handle)
                .add();
}
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

/** The player's vanilla connection: client-bound chunk packets are dropped. */
public class ServerGamePacketListenerImpl {
    public void m_9829_(Packet<?> packet) {
    }
}

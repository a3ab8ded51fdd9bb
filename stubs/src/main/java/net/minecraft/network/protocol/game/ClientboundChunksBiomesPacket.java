// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientboundChunksBiomesPacket implements Packet<Object> {
    public static ClientboundChunksBiomesPacket m_274415_(List<LevelChunk> chunks) {
        return new ClientboundChunksBiomesPacket();
    }
}

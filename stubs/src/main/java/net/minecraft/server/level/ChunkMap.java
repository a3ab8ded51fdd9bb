// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

/** Chunk tracking: no player tracks chunks in the stand-in. */
public class ChunkMap {
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean boundaryOnly) {
        return List.of();
    }
}

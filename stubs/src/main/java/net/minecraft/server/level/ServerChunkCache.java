// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.server.level;

import net.minecraft.world.level.lighting.LevelLightEngine;

public class ServerChunkCache {
    public final ChunkMap f_8325_ = new ChunkMap();
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelLightEngine m_7827_() { return level.m_5518_(); }
}

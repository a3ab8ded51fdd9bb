// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;

/** Lighting is not computed by the stand-in; these calls do nothing. */
public class LevelLightEngine {
    public void m_7174_(BlockPos pos) {
    }

    public void m_9335_(ChunkPos pos, boolean retain) {
    }

    public void m_6191_(SectionPos pos, boolean empty) {
    }
}

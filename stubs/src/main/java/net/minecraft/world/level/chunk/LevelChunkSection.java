// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A 16x16x16 cube. Its blocks are the flat world's layers until the first change; only then is
 * an array of the section's states kept.
 */
public class LevelChunkSection {
    private final int bottomY;
    private final PalettedContainer<Holder<Biome>> biomes;
    private BlockState[] states;
    private int nonAirCount;

    LevelChunkSection(int bottomY, Holder<Biome> biome) {
        this.bottomY = bottomY;
        this.biomes = new PalettedContainer<>(biome);
    }

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    public BlockState m_62982_(int x, int y, int z) {
        return states == null ? LevelChunk.flatState(bottomY + y) : states[index(x, y, z)];
    }

    /** Sets a state (coordinates within the section) and returns the one it replaced. */
    public BlockState m_62986_(int x, int y, int z, BlockState state) {
        if (states == null) {
            states = new BlockState[4096];
            for (int i = 0; i < 4096; i++) {
                states[i] = LevelChunk.flatState(bottomY + (i >> 8));
                if (!states[i].m_60795_()) nonAirCount++;
            }
        }
        int i = index(x, y, z);
        BlockState old = states[i];
        states[i] = state;
        nonAirCount += (state.m_60795_() ? 0 : 1) - (old.m_60795_() ? 0 : 1);
        return old;
    }

    /** hasOnlyAir */
    public boolean m_188008_() {
        return states == null ? LevelChunk.flatState(bottomY).m_60795_() : nonAirCount == 0;
    }

    public PalettedContainerRO<Holder<Biome>> m_187996_() {
        return biomes;
    }
}

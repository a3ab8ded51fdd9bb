// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A 16-wide column of sections over the generated flat world. */
public class LevelChunk {
    private static BlockState[] layers;
    private final LevelChunkSection[] sections;

    public LevelChunk(Level level, Holder<Biome> biome) {
        this.sections = new LevelChunkSection[level.m_151561_() - level.m_151560_()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(level.m_141937_() + i * 16, biome);
        }
    }

    /** The flat world: bedrock at -64, stone to 59, dirt 60-62, grass at 63, air above. */
    public static BlockState flatState(int y) {
        if (layers == null) {
            layers = new BlockState[] {Blocks.f_50752_.m_49966_(), Blocks.f_50069_.m_49966_(),
                    Blocks.f_50493_.m_49966_(), Blocks.f_50440_.m_49966_(), Blocks.f_50016_.m_49966_()};
        }
        return layers[y <= -64 ? 0 : y < 60 ? 1 : y < 63 ? 2 : y == 63 ? 3 : 4];
    }

    public LevelChunkSection m_183278_(int index) { return sections[index]; }

    /** setUnsaved: chunks live in memory only. */
    public void m_8092_(boolean unsaved) {
    }
}

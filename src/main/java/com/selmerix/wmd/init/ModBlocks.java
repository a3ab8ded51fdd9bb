/*
 * Registers eight blocks under "wmd" through a deferred register: four NukeBlock and four
 * NukeMultiBlock, each paired with a yield of 0.25, 1, 2 or 5. Every block gets its own properties
 * object from nukeProps. The entries are only created after register attaches BLOCKS to an event
 * bus. ModItems reads these entries to build its block items.
 */
package com.selmerix.wmd.init;

import com.selmerix.wmd.block.NukeBlock;
import com.selmerix.wmd.block.NukeMultiBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "wmd");

    /**
     * Builds a new properties chain on each call, so the blocks do not share one object.
     */
    private static BlockBehaviour.Properties nukeProps() {
        return BlockBehaviour.Properties.m_284310_()
            .m_60913_(5.0F, 6.0F)
            .m_60918_(SoundType.f_56743_)
            .m_60999_();
    }

    /**
     * The second constructor argument is the yield, which matches the id suffix; for example,
     * "250t" goes with 0.25 because 250 t is 0.25 kt.
     */
    public static final RegistryObject<Block> NUKE_BLOCK_250T = BLOCKS.register("nuke_block_250t",
        () -> new NukeBlock(nukeProps(), 0.25));
    public static final RegistryObject<Block> NUKE_BLOCK_1KT = BLOCKS.register("nuke_block_1kt",
        () -> new NukeBlock(nukeProps(), 1.0));
    public static final RegistryObject<Block> NUKE_BLOCK_2KT = BLOCKS.register("nuke_block_2kt",
        () -> new NukeBlock(nukeProps(), 2.0));
    public static final RegistryObject<Block> NUKE_BLOCK_5KT = BLOCKS.register("nuke_block_5kt",
        () -> new NukeBlock(nukeProps(), 5.0));
    
    // Multi-block variants with different yields
    public static final RegistryObject<Block> NUKE_MULTI_BLOCK_250T = BLOCKS.register("nuke_multi_block_250t",
        () -> new NukeMultiBlock(nukeProps(), 0.25));
    public static final RegistryObject<Block> NUKE_MULTI_BLOCK_1KT = BLOCKS.register("nuke_multi_block_1kt",
        () -> new NukeMultiBlock(nukeProps(), 1.0));
    public static final RegistryObject<Block> NUKE_MULTI_BLOCK_2KT = BLOCKS.register("nuke_multi_block_2kt",
        () -> new NukeMultiBlock(nukeProps(), 2.0));
    public static final RegistryObject<Block> NUKE_MULTI_BLOCK_5KT = BLOCKS.register("nuke_multi_block_5kt",
        () -> new NukeMultiBlock(nukeProps(), 5.0));

    /**
     * Call this with the mod event bus during setup; until then the RegistryObject fields hold no
     * block and calling get() on them is not valid.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}

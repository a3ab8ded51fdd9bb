// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** The item of a block; making it links the block to it (Block.m_5456_). */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        block.item = this;
    }

    public Block m_40614_() {
        return block;
    }
}

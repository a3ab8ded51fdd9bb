// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/** A player's placement: the level, the position the block goes to and the horizontal direction the player faces. */
public class BlockPlaceContext {
    private final Level level;
    private final BlockPos pos;
    private final Direction horizontalDirection;

    public BlockPlaceContext(Level level, BlockPos pos, Direction horizontalDirection) {
        this.level = level;
        this.pos = pos;
        this.horizontalDirection = horizontalDirection;
    }

    public Level m_43725_() { return level; }
    public BlockPos m_8083_() { return pos; }
    public Direction m_8125_() { return horizontalDirection; }
}

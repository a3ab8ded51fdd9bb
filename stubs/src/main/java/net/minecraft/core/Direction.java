// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final Vec3i normal;

    Direction(int x, int y, int z) {
        this.normal = new Vec3i(x, y, z);
    }

    public Vec3i m_122436_() { return normal; }
    public int m_122429_() { return normal.m_123341_(); }
    public int m_122430_() { return normal.m_123342_(); }
    public int m_122431_() { return normal.m_123343_(); }

    /** getClockWise around Y (horizontal directions only). */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** getCounterClockWise around Y. */
    public Direction m_122428_() {
        return m_122427_().m_122427_().m_122427_();
    }

    @Override
    public String m_7912_() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    /** The axis values of a pillar block's "axis" property. */
    public enum Axis implements StringRepresentable {
        X, Y, Z;

        @Override
        public String m_7912_() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}

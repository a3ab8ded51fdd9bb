// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.phys.shapes;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape();

    private Shapes() {
    }

    public static VoxelShape m_83040_() {
        return EMPTY;
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.phys.shapes;

/** A block's shape; plain (nothing reads shapes). */
public final class VoxelShape {
    VoxelShape() {
    }
}

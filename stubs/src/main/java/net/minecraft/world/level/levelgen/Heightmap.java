// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    /** WORLD_SURFACE: the first block above the highest non-air block. */
    public enum Types { WORLD_SURFACE }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.chunk;

public interface PalettedContainerRO<T> {
    T m_63087_(int x, int y, int z);
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

/** A 4x4x4 grid of values (a section's biome cells). */
public class PalettedContainer<T> implements PalettedContainerRO<T> {
    private final Object[] values = new Object[64];

    public PalettedContainer(T initial) {
        Arrays.fill(values, initial);
    }

    private static int index(int x, int y, int z) {
        return (y << 2 | z) << 2 | x;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T m_63087_(int x, int y, int z) {
        return (T) values[index(x, y, z)];
    }

    /** getAndSetUnchecked */
    @SuppressWarnings("unchecked")
    public T m_156470_(int x, int y, int z, T value) {
        T old = (T) values[index(x, y, z)];
        values[index(x, y, z)] = value;
        return old;
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.core;

/** Lookup of registry entries during data generation; the stand-in biomes reference none. */
public interface HolderGetter<T> {
}

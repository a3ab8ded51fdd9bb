// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {
    /** The registries seen by data generation. */
    interface Provider {
    }
}

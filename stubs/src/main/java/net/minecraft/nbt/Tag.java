// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.nbt;

/** A compound or list tag; other values are held in a compound as plain Java values. */
public interface Tag {
}

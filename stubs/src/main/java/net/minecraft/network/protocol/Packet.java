// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.network.protocol;

/** A packet for the vanilla connection; the stand-in drops these. */
public interface Packet<T> {
}

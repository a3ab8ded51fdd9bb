// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.server.level;

public record ColumnPos(int f_140723_, int f_140724_) {
}

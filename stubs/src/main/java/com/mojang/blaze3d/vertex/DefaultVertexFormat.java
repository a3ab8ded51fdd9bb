// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** The format the mod names for its render types (the stand-in draws with its own). */
    public static final VertexFormat f_85812_ = new VertexFormat("PARTICLE");
}

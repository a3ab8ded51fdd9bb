// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package com.mojang.blaze3d.vertex;

/** Receives finished vertices (position already transformed into view space). */
public interface VertexConsumer {
    /** vertex: position, colour, texture coordinate, overlay, packed light and normal. */
    void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha,
                 float u, float v, int overlay, int light, float normalX, float normalY, float normalZ);
}

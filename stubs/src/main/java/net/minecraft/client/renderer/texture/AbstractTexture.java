// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.renderer.texture;

import org.lwjgl.opengl.GL11;

/** A GL texture name, created on first use. */
public class AbstractTexture {
    private int id = -1;

    /** getId. */
    public int m_117963_() {
        if (id == -1) {
            id = GL11.glGenTextures();
        }
        return id;
    }
}

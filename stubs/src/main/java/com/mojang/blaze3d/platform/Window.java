// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package com.mojang.blaze3d.platform;

/** The game window's sizes; the launcher owns the GLFW window and reports its framebuffer size. */
public final class Window {
    private int width;
    private int height;
    private int guiScale;

    public Window(long handle, int width, int height) {
        setSize(width, height);
    }

    /** Sets the framebuffer size and picks the largest GUI scale that keeps 320x240 scaled pixels. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        int scale = 1;
        while (width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        this.guiScale = scale;
    }

    /** getWidth. */
    public int m_85441_() {
        return width;
    }

    /** getHeight. */
    public int m_85442_() {
        return height;
    }

    /** getGuiScaledWidth. */
    public int m_85445_() {
        return width / guiScale;
    }

    /** getGuiScaledHeight. */
    public int m_85446_() {
        return height / guiScale;
    }
}

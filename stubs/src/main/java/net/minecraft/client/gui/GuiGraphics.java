// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/** 2D drawing: nothing is drawn, but the text of every string call is kept, in call order. */
public class GuiGraphics {
    private final List<String> drawnText = new ArrayList<>();

    /** The strings drawn through this object so far. */
    public List<String> drawnText() {
        return drawnText;
    }

    /** drawString; returns the x just past the text. */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        drawnText.add(text);
        return x + font.m_92895_(text);
    }

    /** drawCenteredString. */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        drawnText.add(text.getString());
    }

    /** drawCenteredString. */
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        drawnText.add(text);
    }

    /** fill. */
    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
    }

    /** enableScissor. */
    public void m_280588_(int minX, int minY, int maxX, int maxY) {
    }

    /** disableScissor. */
    public void m_280618_() {
    }
}

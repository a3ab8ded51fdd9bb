// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    /** render. */
    void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}

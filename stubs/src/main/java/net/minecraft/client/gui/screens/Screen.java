// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A screen: a title and the widgets added to it, which receive clicks in the order added. */
public abstract class Screen implements Renderable, GuiEventListener {
    /** title. */
    protected final Component f_96539_;
    /** minecraft. */
    protected Minecraft f_96541_;
    /** font. */
    protected Font f_96547_;
    /** width. */
    public int f_96543_;
    /** height. */
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** init(Minecraft, width, height): sizes the screen to the scaled window and builds it anew. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** init: adds the widgets. */
    protected void m_7856_() {
    }

    /** addWidget. */
    protected <T extends GuiEventListener> T m_7787_(T widget) {
        children.add(widget);
        return widget;
    }

    /** removeWidget. */
    protected void m_169411_(GuiEventListener widget) {
        children.remove(widget);
    }

    /** clearWidgets. */
    protected void m_169413_() {
        children.clear();
    }

    /** children. */
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    /** mouseClicked: offered to the widgets in order until one takes it (they may change the list). */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (GuiEventListener child : children) {
            if (child instanceof Renderable renderable) {
                renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    /** renderBackground. */
    public void m_280273_(GuiGraphics graphics) {
    }

    /** isPauseScreen. */
    public boolean m_7043_() {
        return true;
    }

    /** onClose, on Escape: no screen. */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A rectangle with a message that reacts to left clicks inside it while visible and active. */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    /** visible. */
    public boolean f_93624_ = true;
    /** active. */
    public boolean f_93623_ = true;
    private int x;
    private int y;
    private final int width;
    private final int height;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** render: widgets are not drawn. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        boolean inside = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        if (!f_93623_ || !f_93624_ || button != 0 || !inside) {
            return false;
        }
        m_5716_(mouseX, mouseY);
        return true;
    }

    /** onClick. */
    protected void m_5716_(double mouseX, double mouseY) {
    }

    /** setX. */
    public void m_252865_(int x) {
        this.x = x;
    }

    /** setY. */
    public void m_253211_(int y) {
        this.y = y;
    }

    /** getX. */
    public int m_252754_() {
        return x;
    }

    /** getY. */
    public int m_252907_() {
        return y;
    }

    /** getWidth. */
    public int m_5711_() {
        return width;
    }

    /** getHeight. */
    public int m_93694_() {
        return height;
    }

    /** getMessage. */
    public Component m_6035_() {
        return message;
    }

    /** setMessage. */
    public void m_93666_(Component message) {
        this.message = message;
    }

    /** setTooltip. */
    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A slider holding a fraction in [0, 1]; a click sets it from the mouse's x across the track. */
public abstract class AbstractSliderButton extends AbstractWidget {
    /** value, the fraction. */
    protected double f_93577_;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    @Override
    protected void m_5716_(double mouseX, double mouseY) {
        m_93611_((mouseX - (m_252754_() + 4)) / (m_5711_() - 8));
    }

    /** setValue: clamps the fraction; applies it when it changed, and updates the message. */
    protected void m_93611_(double fraction) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, fraction));
        if (old != f_93577_) {
            m_5697_();
        }
        m_5695_();
    }

    /** updateMessage. */
    protected abstract void m_5695_();

    /** applyValue. */
    protected abstract void m_5697_();
}

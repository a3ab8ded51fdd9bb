// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraftforge.client.gui.widget;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/** A slider between a minimum and a maximum, snapped to a step; its message is prefix, value, suffix. */
public class ForgeSlider extends AbstractSliderButton {
    private final Component prefix;
    private final Component suffix;
    private final double minValue;
    private final double maxValue;
    private final double stepSize;
    private final int precision;
    private final boolean drawString;

    public ForgeSlider(int x, int y, int width, int height, Component prefix, Component suffix, double minValue,
                       double maxValue, double currentValue, double stepSize, int precision, boolean drawString) {
        super(x, y, width, height, Component.m_237119_(), 0.0);
        this.prefix = prefix;
        this.suffix = suffix;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepSize = Math.abs(stepSize);
        this.precision = precision;
        this.drawString = drawString;
        this.f_93577_ = snap((currentValue - minValue) / (maxValue - minValue));
        m_5695_();
    }

    /** Whole steps of 1, shown with no decimals. */
    public ForgeSlider(int x, int y, int width, int height, Component prefix, Component suffix, double minValue,
                       double maxValue, double currentValue, boolean drawString) {
        this(x, y, width, height, prefix, suffix, minValue, maxValue, currentValue, 1.0, 0, drawString);
    }

    public double getValue() {
        return f_93577_ * (maxValue - minValue) + minValue;
    }

    public String getValueString() {
        return String.format("%." + precision + "f", getValue());
    }

    @Override
    protected void m_93611_(double fraction) {
        super.m_93611_(snap(fraction));
    }

    /** Rounds the value the fraction stands for to a whole number of steps, kept within range. */
    private double snap(double fraction) {
        double value = minValue + Math.max(0.0, Math.min(1.0, fraction)) * (maxValue - minValue);
        if (stepSize > 0) {
            value = stepSize * Math.round(value / stepSize);
        }
        return Math.max(0.0, Math.min(1.0, (value - minValue) / (maxValue - minValue)));
    }

    @Override
    protected void m_5695_() {
        m_93666_(drawString
                ? Component.m_237113_(prefix.getString() + getValueString() + suffix.getString())
                : Component.m_237119_());
    }

    @Override
    protected void m_5697_() {
    }
}

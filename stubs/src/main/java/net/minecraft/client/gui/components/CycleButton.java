// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;
import net.minecraft.network.chat.Component;

/** A button that steps through a list of values on each click; its message reads "name: value". */
public class CycleButton<T> extends AbstractWidget {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueText;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, int index,
                        Function<T, Component> valueText, OnValueChange<T> onValueChange) {
        super(x, y, width, height, name);
        this.name = name;
        this.values = values;
        this.index = index;
        this.valueText = valueText;
        this.onValueChange = onValueChange;
        updateMessage();
    }

    /** builder. */
    public static <T> Builder<T> m_168894_(Function<T, Component> valueText) {
        return new Builder<>(valueText);
    }

    /** onOffBuilder: the values ON and OFF, starting at the given one. */
    public static Builder<Boolean> m_168916_(boolean initialValue) {
        // Shows the literal words ON and OFF, while Minecraft uses its translated option texts.
        return new Builder<Boolean>(on -> Component.m_237113_(on ? "ON" : "OFF"))
                .m_168961_(new Boolean[] {true, false})
                .m_168948_(initialValue);
    }

    /** getValue. */
    public T m_168883_() {
        return values.get(index);
    }

    @Override
    protected void m_5716_(double mouseX, double mouseY) {
        // Always steps forward and wraps around, while Minecraft steps backward when Shift is
        // held.
        index = (index + 1) % values.size();
        updateMessage();
        onValueChange.onValueChange(this, m_168883_());
    }

    private void updateMessage() {
        m_93666_(Component.m_237113_(name.getString() + ": " + valueText.apply(m_168883_()).getString()));
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueText;
        private List<T> values = List.of();
        private T initialValue;

        Builder(Function<T, Component> valueText) {
            this.valueText = valueText;
        }

        /** withValues. */
        public Builder<T> m_168961_(T[] values) {
            this.values = List.of(values);
            return this;
        }

        /** withInitialValue. */
        public Builder<T> m_168948_(T value) {
            this.initialValue = value;
            return this;
        }

        /** create. */
        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component name,
                                        OnValueChange<T> onValueChange) {
            int index = Math.max(0, values.indexOf(initialValue));
            return new CycleButton<>(x, y, width, height, name, values, index, valueText, onValueChange);
        }
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** A text field; text is set whole (typing is setValue) and passes the filter and the length limit. */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** setMaxLength. */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
        }
    }

    /** setFilter. */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** setValue: refused when the filter rejects it, cut to the maximum length, then reported. */
    public void m_94144_(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    /** getValue. */
    public String m_94155_() {
        return value;
    }

    /** setResponder. */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }
}

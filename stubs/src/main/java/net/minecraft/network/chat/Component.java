// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.network.chat;

/** Chat text: a literal string or a translation key resolved through the loaded language files. */
public interface Component {
    /** The plain text, as shown (translations resolved, no styling). */
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, false);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, true);
    }

    static MutableComponent m_237119_() {
        return m_237113_("");
    }
}

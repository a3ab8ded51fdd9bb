// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client;

public class OptionInstance<T> {
    private final T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    /** get. */
    public T m_231551_() {
        return value;
    }
}

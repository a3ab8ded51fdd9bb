// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.gui.components.events;

/** Receives mouse input; each method returns whether it used the event. */
public interface GuiEventListener {
    /** mouseClicked. */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseScrolled. */
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }
}

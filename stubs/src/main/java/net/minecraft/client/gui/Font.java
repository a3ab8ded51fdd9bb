// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.gui;

/** A fixed-width font: every character 6 pixels wide, lines 9 high; it measures but never draws. */
public class Font {
    /** lineHeight. */
    public final int f_92713_ = 9;

    /** width: formatting codes (a section sign and the character after it) take no space. */
    public int m_92895_(String text) {
        return 6 * text.replaceAll("\u00a7.", "").length();
    }
}

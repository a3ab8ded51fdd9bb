// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** A HUD overlay, known by its id. */
public record NamedGuiOverlay(ResourceLocation id) {
}

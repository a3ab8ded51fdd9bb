// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.renderer;

/** The light map; lighting is not computed by the stand-in, so it holds nothing. */
public class LightTexture {
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.levelgen.carver;

/** Only named by the biome's generation settings; the flat world carves nothing. */
public class ConfiguredWorldCarver<C> {
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Only four registry keys here; the real class declares one for every registry.
 */
public final class Registries {
    public static final ResourceKey<Registry<Biome>> f_256952_ = ResourceKey.m_135788_(new ResourceLocation("minecraft", "worldgen/biome"));
    public static final ResourceKey<Registry<PlacedFeature>> f_256988_ = ResourceKey.m_135788_(new ResourceLocation("minecraft", "worldgen/placed_feature"));
    public static final ResourceKey<Registry<ConfiguredWorldCarver<?>>> f_257003_ = ResourceKey.m_135788_(new ResourceLocation("minecraft", "worldgen/configured_carver"));
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = ResourceKey.m_135788_(new ResourceLocation("minecraft", "creative_mode_tab"));

    private Registries() {
    }
}

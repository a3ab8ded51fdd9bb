// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.biome;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.HolderGetter;
import net.minecraft.world.level.levelgen.carver.ConfiguredWorldCarver;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** A biome's carvers and features; the mod's biome adds none, so only the empty form is kept. */
public class BiomeGenerationSettings {
    private BiomeGenerationSettings() {
    }

    void writeJson(JsonObject biome) {
        biome.add("carvers", new JsonObject());
        biome.add("features", new JsonArray());
    }

    static BiomeGenerationSettings fromJson(JsonObject biome) {
        return new BiomeGenerationSettings();
    }

    public static class Builder {
        public Builder(HolderGetter<PlacedFeature> placedFeatures, HolderGetter<ConfiguredWorldCarver<?>> worldCarvers) {
        }

        public BiomeGenerationSettings m_255380_() {
            return new BiomeGenerationSettings();
        }
    }
}

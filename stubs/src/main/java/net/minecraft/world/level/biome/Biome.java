// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.biome;

import com.google.gson.JsonObject;

/**
 * A biome's climate and settings, kept as plain fields. toJson/fromJson give the datapack form
 * (data/<ns>/worldgen/biome/<path>.json) with every value the mod's biome sets.
 */
public class Biome {
    private final boolean hasPrecipitation;
    private final float temperature;
    private final float downfall;
    private final BiomeSpecialEffects specialEffects;
    private final MobSpawnSettings mobSettings;
    private final BiomeGenerationSettings generationSettings;

    private Biome(boolean hasPrecipitation, float temperature, float downfall, BiomeSpecialEffects specialEffects,
            MobSpawnSettings mobSettings, BiomeGenerationSettings generationSettings) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.downfall = downfall;
        this.specialEffects = specialEffects;
        this.mobSettings = mobSettings;
        this.generationSettings = generationSettings;
    }

    /**
     * Writes the datapack fields by hand; Minecraft's Biome has no such method and is encoded
     * through its codec.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("has_precipitation", hasPrecipitation);
        json.addProperty("temperature", temperature);
        json.addProperty("downfall", downfall);
        json.add("effects", specialEffects.toJson());
        mobSettings.writeJson(json);
        generationSettings.writeJson(json);
        return json;
    }

    /**
     * Minecraft's Biome has no such method either; biomes are decoded through its codec there.
     */
    public static Biome fromJson(JsonObject json) {
        return new Biome(json.get("has_precipitation").getAsBoolean(), json.get("temperature").getAsFloat(),
            json.get("downfall").getAsFloat(), BiomeSpecialEffects.fromJson(json.getAsJsonObject("effects")),
            MobSpawnSettings.fromJson(json), BiomeGenerationSettings.fromJson(json));
    }

    public static class BiomeBuilder {
        private boolean hasPrecipitation = true;
        private float temperature;
        private float downfall;
        private BiomeSpecialEffects specialEffects;
        private MobSpawnSettings mobSettings;
        private BiomeGenerationSettings generationSettings;

        public BiomeBuilder m_264558_(boolean hasPrecipitation) {
            this.hasPrecipitation = hasPrecipitation;
            return this;
        }

        public BiomeBuilder m_47609_(float temperature) {
            this.temperature = temperature;
            return this;
        }

        public BiomeBuilder m_47611_(float downfall) {
            this.downfall = downfall;
            return this;
        }

        public BiomeBuilder m_47603_(BiomeSpecialEffects specialEffects) {
            this.specialEffects = specialEffects;
            return this;
        }

        public BiomeBuilder m_47605_(MobSpawnSettings mobSettings) {
            this.mobSettings = mobSettings;
            return this;
        }

        public BiomeBuilder m_47601_(BiomeGenerationSettings generationSettings) {
            this.generationSettings = generationSettings;
            return this;
        }

        /**
         * Builds with whatever was set, giving an unset temperature or downfall as 0 and unset
         * settings as null; Minecraft's build throws IllegalStateException when any of these is
         * missing.
         */
        public Biome m_47592_() {
            return new Biome(hasPrecipitation, temperature, downfall, specialEffects, mobSettings, generationSettings);
        }
    }
}

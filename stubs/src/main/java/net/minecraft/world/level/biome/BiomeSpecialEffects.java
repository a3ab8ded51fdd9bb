// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.biome;

import com.google.gson.JsonObject;

/** Colours (packed 0xRRGGBB), optional grass/foliage overrides, mood sound and ambient particle. */
public class BiomeSpecialEffects {
    private final int fogColor;
    private final int waterColor;
    private final int waterFogColor;
    private final int skyColor;
    private final Integer foliageColorOverride;
    private final Integer grassColorOverride;
    private final AmbientMoodSettings ambientMoodSettings;
    private final AmbientParticleSettings ambientParticleSettings;

    private BiomeSpecialEffects(Builder b) {
        this.fogColor = b.fogColor;
        this.waterColor = b.waterColor;
        this.waterFogColor = b.waterFogColor;
        this.skyColor = b.skyColor;
        this.foliageColorOverride = b.foliageColorOverride;
        this.grassColorOverride = b.grassColorOverride;
        this.ambientMoodSettings = b.ambientMoodSettings;
        this.ambientParticleSettings = b.ambientParticleSettings;
    }

    /**
     * No grass colour modifier, ambient loop sound, additions sound or background music is kept
     * here, so toJson never writes them; Minecraft's effects carry all four.
     */
    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("fog_color", fogColor);
        if (foliageColorOverride != null) json.addProperty("foliage_color", foliageColorOverride);
        if (grassColorOverride != null) json.addProperty("grass_color", grassColorOverride);
        if (ambientMoodSettings != null) json.add("mood_sound", ambientMoodSettings.toJson());
        if (ambientParticleSettings != null) json.add("particle", ambientParticleSettings.toJson());
        json.addProperty("sky_color", skyColor);
        json.addProperty("water_color", waterColor);
        json.addProperty("water_fog_color", waterFogColor);
        return json;
    }

    static BiomeSpecialEffects fromJson(JsonObject json) {
        Builder b = new Builder()
            .m_48019_(json.get("fog_color").getAsInt())
            .m_48034_(json.get("water_color").getAsInt())
            .m_48037_(json.get("water_fog_color").getAsInt())
            .m_48040_(json.get("sky_color").getAsInt());
        if (json.has("foliage_color")) b.m_48043_(json.get("foliage_color").getAsInt());
        if (json.has("grass_color")) b.m_48045_(json.get("grass_color").getAsInt());
        if (json.has("mood_sound")) b.m_48027_(AmbientMoodSettings.fromJson(json.getAsJsonObject("mood_sound")));
        if (json.has("particle")) b.m_48029_(AmbientParticleSettings.fromJson(json.getAsJsonObject("particle")));
        return b.m_48018_();
    }

    public static class Builder {
        private int fogColor;
        private int waterColor;
        private int waterFogColor;
        private int skyColor;
        private Integer foliageColorOverride;
        private Integer grassColorOverride;
        private AmbientMoodSettings ambientMoodSettings;
        private AmbientParticleSettings ambientParticleSettings;

        public Builder m_48019_(int fogColor) {
            this.fogColor = fogColor;
            return this;
        }

        public Builder m_48034_(int waterColor) {
            this.waterColor = waterColor;
            return this;
        }

        public Builder m_48037_(int waterFogColor) {
            this.waterFogColor = waterFogColor;
            return this;
        }

        public Builder m_48040_(int skyColor) {
            this.skyColor = skyColor;
            return this;
        }

        public Builder m_48043_(int foliageColorOverride) {
            this.foliageColorOverride = foliageColorOverride;
            return this;
        }

        public Builder m_48045_(int grassColorOverride) {
            this.grassColorOverride = grassColorOverride;
            return this;
        }

        public Builder m_48027_(AmbientMoodSettings ambientMoodSettings) {
            this.ambientMoodSettings = ambientMoodSettings;
            return this;
        }

        public Builder m_48029_(AmbientParticleSettings ambientParticleSettings) {
            this.ambientParticleSettings = ambientParticleSettings;
            return this;
        }

        /**
         * Unset colours build as 0; Minecraft's build throws IllegalStateException when the fog,
         * water, water fog or sky colour is missing.
         */
        public BiomeSpecialEffects m_48018_() {
            return new BiomeSpecialEffects(this);
        }
    }
}

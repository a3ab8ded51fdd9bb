// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.biome;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** A biome's mob spawns; the mod's biome has none, so only the empty form is kept. */
public class MobSpawnSettings {
    private static final String[] CATEGORIES = {
        "ambient", "axolotls", "creature", "misc", "monster", "underground_water_creature", "water_ambient", "water_creature"
    };

    private MobSpawnSettings() {
    }

    void writeJson(JsonObject biome) {
        biome.add("spawn_costs", new JsonObject());
        JsonObject spawners = new JsonObject();
        for (String category : CATEGORIES) spawners.add(category, new JsonArray());
        biome.add("spawners", spawners);
    }

    static MobSpawnSettings fromJson(JsonObject biome) {
        return new MobSpawnSettings();
    }

    public static class Builder {
        public MobSpawnSettings m_48381_() {
            return new MobSpawnSettings();
        }
    }
}

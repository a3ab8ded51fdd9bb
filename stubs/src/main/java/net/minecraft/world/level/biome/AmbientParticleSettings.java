// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.biome;

import com.google.gson.JsonObject;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;

/** A particle drifting in the air of the biome and its chance per tick and position. */
public class AmbientParticleSettings {
    private final ParticleOptions options;
    private final float probability;

    public AmbientParticleSettings(ParticleOptions options, float probability) {
        this.options = options;
        this.probability = probability;
    }

    /** The particle is written by its name (a SimpleParticleType's toString, e.g. "minecraft:white_ash"). */
    JsonObject toJson() {
        JsonObject type = new JsonObject();
        type.addProperty("type", options.toString());
        JsonObject json = new JsonObject();
        json.add("options", type);
        json.addProperty("probability", probability);
        return json;
    }

    static AmbientParticleSettings fromJson(JsonObject json) {
        String type = json.getAsJsonObject("options").get("type").getAsString();
        return new AmbientParticleSettings(new SimpleParticleType(type), json.get("probability").getAsFloat());
    }
}

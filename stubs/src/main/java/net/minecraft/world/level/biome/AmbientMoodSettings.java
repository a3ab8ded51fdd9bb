// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.biome;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

/** The cave mood sound: which sound, how often, how far it searches and how far off it plays. */
public class AmbientMoodSettings {
    public static final AmbientMoodSettings f_47387_ = new AmbientMoodSettings(new ResourceLocation("minecraft", "ambient.cave"), 6000, 8, 2.0);

    private final ResourceLocation soundEvent;
    private final int tickDelay;
    private final int blockSearchExtent;
    private final double soundPositionOffset;

    public AmbientMoodSettings(ResourceLocation soundEvent, int tickDelay, int blockSearchExtent, double soundPositionOffset) {
        this.soundEvent = soundEvent;
        this.tickDelay = tickDelay;
        this.blockSearchExtent = blockSearchExtent;
        this.soundPositionOffset = soundPositionOffset;
    }

    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("block_search_extent", blockSearchExtent);
        json.addProperty("offset", soundPositionOffset);
        json.addProperty("sound", soundEvent.toString());
        json.addProperty("tick_delay", tickDelay);
        return json;
    }

    static AmbientMoodSettings fromJson(JsonObject json) {
        return new AmbientMoodSettings(new ResourceLocation(json.get("sound").getAsString()), json.get("tick_delay").getAsInt(),
            json.get("block_search_extent").getAsInt(), json.get("offset").getAsDouble());
    }
}

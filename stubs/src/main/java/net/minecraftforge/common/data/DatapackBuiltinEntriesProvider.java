// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraftforge.common.data;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/** Writes the entries a registry set builds, of the given namespaces, as datapack JSON files. */
public class DatapackBuiltinEntriesProvider implements DataProvider {
    private final PackOutput output;
    private final RegistrySetBuilder builder;
    private final Set<String> modIds;

    public DatapackBuiltinEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                                          RegistrySetBuilder builder, Set<String> modIds) {
        // The registries future is ignored in this stub, while Forge's provider builds its lookup
        // from it; entries come straight from the builder here.
        this.output = output;
        this.builder = builder;
        this.modIds = modIds;
    }

    @Override
    public void run() throws IOException {
        for (Map.Entry<ResourceKey<?>, Object> entry : builder.buildEntries().entrySet()) {
            ResourceKey<?> key = entry.getKey();
            if (!modIds.contains(key.m_135782_().m_135827_())) continue;
            Path file = output.m_245114_().resolve("data/" + key.m_135782_().m_135827_() + "/"
                    + key.registry().m_135815_() + "/" + key.m_135782_().m_135815_() + ".json");
            Files.createDirectories(file.getParent());
            // Every entry is cast to Biome in this stub, whereas Forge's provider encodes entries
            // of any datapack registry with that registry's codec.
            JsonElement json = sorted(((Biome) entry.getValue()).toJson());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json));
        }
    }

    /** Keys in alphabetical order at every level, as the game's data providers write them. */
    private static JsonElement sorted(JsonElement json) {
        if (json.isJsonArray()) {
            json.getAsJsonArray().asList().replaceAll(DatapackBuiltinEntriesProvider::sorted);
        }
        if (!json.isJsonObject()) return json;
        JsonObject result = new JsonObject();
        new TreeMap<>(json.getAsJsonObject().asMap()).forEach((k, v) -> result.add(k, sorted(v)));
        return result;
    }
}

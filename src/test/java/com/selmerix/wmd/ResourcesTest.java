/*
 * Loads a dedicated-server host so the registries are filled, then gathers resource names from
 * regex matches over the mod's Java sources and from the registered blocks, items and sound
 * events. Each name not found on the classpath, or as a key in the lang or sounds JSON, goes into
 * one list. The test ends by asserting that the list is empty, so every gap shows in a single
 * failure.
 */
package com.selmerix.wmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Every resource the code names is on the classpath: lang keys, textures, sounds and their files, shaders. */
class ResourcesTest {
    @TempDir
    Path run;

    private final List<String> missing = new ArrayList<>();

    /** The first group of every match in the mod's Java sources. */
    private static Set<String> grep(String regex) throws IOException {
        Set<String> found = new TreeSet<>();
        // The path is relative to the working directory, so the test must run one folder below the
        // one that holds src/main/java.
        try (Stream<Path> files = Files.walk(Path.of("../src/main/java"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                // The pattern is compiled again for each file; each match's first capture group is
                // the collected name, and the TreeSet keeps the names sorted and free of
                // duplicates.
                Matcher m = Pattern.compile(regex).matcher(Files.readString(file));
                while (m.find()) found.add(m.group(1));
            }
        }
        return found;
    }

    private static JsonObject json(String path) throws IOException {
        try (InputStream in = ResourcesTest.class.getResourceAsStream(path)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void expect(String path) {
        // getResource returns null for a path absent from the classpath; callers pass paths
        // starting with a slash so they resolve from the classpath root, not this class's package.
        if (getClass().getResource(path) == null) missing.add(path);
    }

    @Test
    void everyResourceTheCodeNamesExists() throws Exception {
        Host host = new Host(Dist.DEDICATED_SERVER, run);
        host.load();

        // Lang keys: those the code asks for (the game's own, such as gui.done, aside) and the blocks' and items' names.
        Set<String> keys = grep("Component\\.m_237115_\\(\"([^\"]*wmd[^\"]*)\"\\)");
        for (Block block : ForgeRegistries.BLOCKS.getValues()) {
            if (block.registryName.m_135827_().equals("wmd")) keys.add(block.m_7705_());
        }
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            // BlockItems are left out; every other wmd item gets a key built as item.wmd. followed
            // by m_135815_ of its id.
            if (id.m_135827_().equals("wmd") && !(item instanceof BlockItem)) keys.add("item.wmd." + id.m_135815_());
        }
        // These four keys show that both the source scan and the registry loops found something,
        // so an empty key set cannot pass unnoticed.
        assertTrue(keys.containsAll(List.of("itemGroup.wmd.nuke_tab", "wmd.config.gpu_sort.tooltip",
                "block.wmd.nuke_multi_block_5kt", "item.wmd.nuke_spawner")), keys.toString());
        JsonObject lang = json("/assets/wmd/lang/en_us.json");
        keys.stream().filter(k -> !lang.has(k)).forEach(k -> missing.add("lang " + k));

        // Textures and shaders named by location in the code, and the 14 explosion textures built by number.
        grep("new ResourceLocation\\(\"wmd\",\\s*\"([^\"]+\\.[a-z]+)\"\\)").forEach(path -> expect("/assets/wmd/" + path));
        for (int i = 2; i <= 15; i++) expect("/assets/wmd/textures/particle/explosion/explosion_" + i + ".png");

        // Every registered sound event is in sounds.json, with its .ogg files.
        JsonObject sounds = json("/assets/wmd/sounds.json");
        for (var sound : ForgeRegistries.SOUND_EVENTS.getValues()) {
            ResourceLocation id = ForgeRegistries.SOUND_EVENTS.getKey(sound);
            if (!id.m_135827_().equals("wmd")) continue;
            if (!sounds.has(id.m_135815_())) missing.add("sounds.json " + id);
            else for (JsonElement file : sounds.getAsJsonObject(id.m_135815_()).getAsJsonArray("sounds")) {
                ResourceLocation ogg = new ResourceLocation(file.getAsString());
                expect("/assets/" + ogg.m_135827_() + "/sounds/" + ogg.m_135815_() + ".ogg");
            }
        }
        assertEquals(List.of(), missing);
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    /** en_us translations of every namespace loaded with loadLanguage. */
    private static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String text;
    private final boolean translatable;

    MutableComponent(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    /** Reads assets/<namespace>/lang/en_us.json from the classpath, where present. */
    public static void loadLanguage(String namespace) {
        try (InputStream in = MutableComponent.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(e -> LANGUAGE.put(e.getKey(), e.getValue().getAsString()));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * The format is ignored and the same component comes back unchanged in this stub, unlike
     * Minecraft, where withStyle applies the formatting to the component's style.
     */
    public MutableComponent m_130940_(ChatFormatting format) {
        return this;
    }

    @Override
    public String getString() {
        if (!translatable) return text;
        if (LANGUAGE.containsKey(text)) return LANGUAGE.get(text);
        if (!text.matches("(block|item)\\.minecraft\\.[a-z0-9_]+")) return text;
        // The game's own English names (its language file is not here): the id's words, capitalised, as "Oak Log".
        StringBuilder name = new StringBuilder();
        for (String word : text.substring(text.lastIndexOf('.') + 1).split("_")) {
            name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && c.text.equals(text) && c.translatable == translatable;
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** A registry: entries by location, in registration order. */
public interface IForgeRegistry<T> {
    ResourceLocation getKey(T value);

    T getValue(ResourceLocation key);

    Collection<T> getValues();

    void register(ResourceLocation key, T value);

    static <T> IForgeRegistry<T> create() {
        return new IForgeRegistry<>() {
            private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

            public ResourceLocation getKey(T value) {
                return entries.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
            }

            public T getValue(ResourceLocation key) {
                return entries.get(key);
            }

            public Collection<T> getValues() {
                return entries.values();
            }

            public void register(ResourceLocation key, T value) {
                // A second value under the same key replaces the first here, while Forge's
                // registry refuses a name registered twice.
                entries.put(key, value);
            }
        };
    }
}

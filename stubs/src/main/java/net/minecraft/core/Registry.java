// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

/** A registry of entries by key, filled by the host. */
public class Registry<T> {
    private final Map<ResourceKey<T>, Holder.Reference<T>> entries = new LinkedHashMap<>();

    public void register(ResourceKey<T> key, T value) {
        entries.put(key, new Holder.Reference<>(key, value));
    }

    public boolean m_142003_(ResourceKey<T> key) {
        return entries.containsKey(key);
    }

    public Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        Holder.Reference<T> ref = entries.get(key);
        if (ref == null) throw new IllegalStateException("Missing key in registry: " + key);
        return ref;
    }
}

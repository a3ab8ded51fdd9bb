// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.data.worldgen.BootstapContext;
import net.minecraft.resources.ResourceKey;

public class RegistrySetBuilder {
    private final List<RegistryBootstrap<?>> bootstraps = new ArrayList<>();

    public interface RegistryBootstrap<T> {
        void run(BootstapContext<T> context);
    }

    /**
     * The registry key is dropped, so every bootstrap writes into one map, unlike Minecraft, which
     * keeps each bootstrap with its registry key.
     */
    public <T> RegistrySetBuilder m_254916_(ResourceKey<? extends Registry<T>> registry, RegistryBootstrap<T> bootstrap) {
        bootstraps.add(bootstrap);
        return this;
    }

    /** Runs every bootstrap and returns the entries they registered, in order (for the datapack provider). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<ResourceKey<?>, Object> buildEntries() {
        Map<ResourceKey<?>, Object> entries = new LinkedHashMap<>();
        BootstapContext context = new BootstapContext() {
            @Override
            public Holder.Reference m_255272_(ResourceKey key, Object value) {
                entries.put(key, value);
                return new Holder.Reference<>(key, value);
            }

            @Override
            public HolderGetter m_255420_(ResourceKey registry) {
                return new HolderGetter() { };
            }
        };
        for (RegistryBootstrap bootstrap : bootstraps) {
            bootstrap.run(context);
        }
        return entries;
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ForgeRegistries {
    private static final Map<ResourceKey<?>, IForgeRegistry<?>> BY_KEY = new LinkedHashMap<>();

    // Blocks come first and items second: the launcher fires the registry events in this order.
    public static final IForgeRegistry<Block> BLOCKS = get(key("block"));
    public static final IForgeRegistry<Item> ITEMS = get(key("item"));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = get(key("entity_type"));
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = get(key("sound_event"));

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.m_135788_(new ResourceLocation("minecraft", name));
    }

    /** The registry under a key, made on first use (vanilla registries such as creative tabs). */
    @SuppressWarnings("unchecked")
    public static <T> IForgeRegistry<T> get(ResourceKey<? extends Registry<T>> key) {
        return (IForgeRegistry<T>) BY_KEY.computeIfAbsent(key, k -> IForgeRegistry.create());
    }

    /** Every registry, in the order the registry events are fired. */
    public static Iterable<IForgeRegistry<?>> all() {
        return BY_KEY.values();
    }
}

/*
 * Registers the spawner item and one BlockItem for each block in ModBlocks, under the same ids,
 * through a deferred register. Each block item's supplier calls get() on a ModBlocks entry, so
 * ModBlocks.register must be called on the same bus; Forge builds the block registry before the
 * item registry, so those lookups resolve. ModCreativeTabs reads these entries for its icon and
 * contents.
 */
package com.selmerix.wmd.init;

import com.selmerix.wmd.item.NukeSpawnerItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "wmd");

    /**
     * NukeEventHandler handles right-clicks with a NukeSpawnerItem and reads the yield from the
     * item in the offhand.
     */
    public static final RegistryObject<Item> NUKE_SPAWNER = ITEMS.register("nuke_spawner",
        () -> new NukeSpawnerItem(new Item.Properties()));
    
    /**
     * Each item id matches its block id, which keeps the item and block paired and lets the block
     * drop and place as this item.
     */
    public static final RegistryObject<Item> NUKE_BLOCK_250T = ITEMS.register("nuke_block_250t",
        () -> new BlockItem(ModBlocks.NUKE_BLOCK_250T.get(), new Item.Properties()));
    public static final RegistryObject<Item> NUKE_BLOCK_1KT = ITEMS.register("nuke_block_1kt",
        () -> new BlockItem(ModBlocks.NUKE_BLOCK_1KT.get(), new Item.Properties()));
    public static final RegistryObject<Item> NUKE_BLOCK_2KT = ITEMS.register("nuke_block_2kt",
        () -> new BlockItem(ModBlocks.NUKE_BLOCK_2KT.get(), new Item.Properties()));
    public static final RegistryObject<Item> NUKE_BLOCK_5KT = ITEMS.register("nuke_block_5kt",
        () -> new BlockItem(ModBlocks.NUKE_BLOCK_5KT.get(), new Item.Properties()));
        
    // Multi-block variant items
    public static final RegistryObject<Item> NUKE_MULTI_BLOCK_250T = ITEMS.register("nuke_multi_block_250t",
        () -> new BlockItem(ModBlocks.NUKE_MULTI_BLOCK_250T.get(), new Item.Properties()));
    public static final RegistryObject<Item> NUKE_MULTI_BLOCK_1KT = ITEMS.register("nuke_multi_block_1kt",
        () -> new BlockItem(ModBlocks.NUKE_MULTI_BLOCK_1KT.get(), new Item.Properties()));
    public static final RegistryObject<Item> NUKE_MULTI_BLOCK_2KT = ITEMS.register("nuke_multi_block_2kt",
        () -> new BlockItem(ModBlocks.NUKE_MULTI_BLOCK_2KT.get(), new Item.Properties()));
    public static final RegistryObject<Item> NUKE_MULTI_BLOCK_5KT = ITEMS.register("nuke_multi_block_5kt",
        () -> new BlockItem(ModBlocks.NUKE_MULTI_BLOCK_5KT.get(), new Item.Properties()));

    /**
     * Call this with the same mod event bus passed to ModBlocks.register.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}

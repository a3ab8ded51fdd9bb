// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items the mod reads (the spawner's offhand yields), registered in ForgeRegistries.ITEMS when this class loads. */
public class Items {
    public static final Item f_41852_ = register("air");
    public static final Item f_42749_ = register("iron_nugget");
    public static final Item f_42416_ = register("iron_ingot");
    public static final Item f_41913_ = register("iron_block");
    public static final Item f_42587_ = register("gold_nugget");
    public static final Item f_42417_ = register("gold_ingot");
    public static final Item f_41912_ = register("gold_block");
    public static final Item f_42415_ = register("diamond");
    public static final Item f_41959_ = register("diamond_block");
    public static final Item f_42418_ = register("netherite_ingot");
    public static final Item f_42791_ = register("netherite_block");

    private static Item register(String name) {
        Item item = new Item(new Item.Properties());
        item.registryName = new ResourceLocation("minecraft", name);
        ForgeRegistries.ITEMS.register(item.registryName, item);
        return item;
    }
}

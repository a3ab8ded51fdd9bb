// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    /** Host side: set when the item is registered (vanilla items in Items, the mod's by the registry). */
    public ResourceLocation registryName;

    public Item(Properties properties) {
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    /** appendHoverText: adds tooltip lines; none by default. */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    @Override
    public String toString() {
        return "Item{" + registryName + "}";
    }

    public static class Properties {
    }
}

/*
 * Defines an item whose only custom behaviour here is a fixed hover tooltip. The overridden method
 * appends a usage line, a heading and a table that gives the yield text for each offhand item,
 * coloured by material.
 */
package com.selmerix.wmd.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class NukeSpawnerItem extends Item {

    /**
     * All item settings come from the passed Properties, and the class keeps no state of its own.
     */
    public NukeSpawnerItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Right-click to detonate a nuke at were you are looking.")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Hold an item in your offhand to set the yield:")
                .m_130940_(ChatFormatting.YELLOW));
        // Leading spaces indent the table rows under the heading. The yields are display text
        // only, and nothing in this class reads them back.
        tooltip.add(Component.m_237113_("  Empty          =    1 kt")     .m_130940_(ChatFormatting.WHITE));
        tooltip.add(Component.m_237113_("  Iron Nugget      =  0.01 kt") .m_130940_(ChatFormatting.WHITE));
        tooltip.add(Component.m_237113_("  Iron Ingot       =  0.1 kt")  .m_130940_(ChatFormatting.WHITE));
        tooltip.add(Component.m_237113_("  Iron Block       =    1 kt")   .m_130940_(ChatFormatting.WHITE));
        // The colours group rows by material: white for the empty hand and iron, then gold, aqua
        // and dark purple for the higher tiers.
        tooltip.add(Component.m_237113_("  Gold Nugget      =   2 kt")    .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("  Gold Ingot       =    5 kt")   .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("  Gold Block       =   15 kt")   .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("  Diamond          =   25 kt")   .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("  Diamond Block    =   50 kt")   .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("  Netherite Ingot  =  100 kt")   .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("  Netherite Block  = 200 kt")    .m_130940_(ChatFormatting.DARK_PURPLE));
    }

}

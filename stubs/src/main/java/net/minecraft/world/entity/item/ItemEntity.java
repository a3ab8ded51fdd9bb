// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped stack lying in the world (Block.m_49840_ makes one). */
public class ItemEntity extends Entity {
    private final ItemStack stack;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, 0.25f, 0.25f);
        this.stack = stack;
        m_6034_(x, y, z);
    }

    public ItemStack m_32055_() {
        return stack;
    }
}

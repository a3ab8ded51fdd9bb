// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.entity;

/** Named by the mod's (empty) entity register only. */
public class EntityType<T extends Entity> {
}

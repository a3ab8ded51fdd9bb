// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.storage.loot;

/** The context of a loot roll; loot tables are not read, so it carries nothing. */
public class LootParams {
    public static class Builder {
    }
}

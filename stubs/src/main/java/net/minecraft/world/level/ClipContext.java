// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray segment for Level.clip; every non-air block counts as a full cube, liquids are passed through. */
public class ClipContext {
    final Vec3 from;
    final Vec3 to;

    public enum Block { OUTLINE }

    public enum Fluid { NONE }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.phys;

/** Where a ray hit a block, or where it ended (a miss). */
public class BlockHitResult extends HitResult {
    private final boolean miss;

    public BlockHitResult(Vec3 location, boolean miss) {
        super(location);
        this.miss = miss;
    }

    @Override
    public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }
}

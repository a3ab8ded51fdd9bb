// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.block;

/** A block's sound set; plain: only its name (sounds are logged, not played). */
public class SoundType {
    public static final SoundType f_56743_ = new SoundType("metal");

    private final String name;

    public SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

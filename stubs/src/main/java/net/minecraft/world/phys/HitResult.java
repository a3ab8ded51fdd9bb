// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    public enum Type { MISS, BLOCK }

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public abstract Type m_6662_();

    public Type getType() { return m_6662_(); }
    public Vec3 m_82450_() { return location; }
    public Vec3 getLocation() { return m_82450_(); }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123744_ = new SimpleParticleType("minecraft:flame");
    public static final SimpleParticleType f_123783_ = new SimpleParticleType("minecraft:ash");
    public static final SimpleParticleType f_123813_ = new SimpleParticleType("minecraft:explosion");

    private ParticleTypes() {
    }
}

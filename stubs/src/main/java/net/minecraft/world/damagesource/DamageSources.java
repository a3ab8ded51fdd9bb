// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    private final DamageSource generic = new DamageSource("generic");

    public DamageSource m_269264_() { return generic; }

    public DamageSource m_269036_(Entity direct, Entity causing) {
        return new DamageSource("explosion");
    }
}

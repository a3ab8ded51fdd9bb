// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A mob with health and two hands; damage lowers health, and at 0 it dies and is removed. */
public class LivingEntity extends Entity {
    private float health = 20.0f;
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    public boolean f_20911_;

    public LivingEntity(Level level) {
        this(level, 0.6f, 1.95f);
    }

    protected LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    public float m_21223_() { return health; }
    /**
     * Stores any value as given; Minecraft clamps health to between 0 and the max health.
     */
    public void m_21153_(float health) { this.health = health; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_()) return false;
        health = Math.max(0.0f, health - amount);
        return true;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0f;
    }

    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }
    public ItemStack m_21206_() { return offHand; }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    public void m_6674_(InteractionHand hand) { f_20911_ = true; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        f_20911_ = false;
        // Removed on the first tick at zero health; Minecraft first plays a 20-tick death before
        // removal.
        if (health <= 0.0f && !m_213877_()) m_142687_(RemovalReason.KILLED);
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Position, look, motion, fire and removal; the host records them and moves nothing by itself. */
public class Entity {
    private static final Logger SOUND_LOGGER = LogManager.getLogger("Sound");
    private final Level level;
    private final float width;
    private final float height;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private int remainingFireTicks;
    private RemovalReason removalReason;
    public boolean f_19812_;

    public enum RemovalReason {
        KILLED, DISCARDED
    }

    public Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    protected void setUUID(UUID uuid) { this.uuid = uuid; }

    public Level m_9236_() { return level; }
    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return m_20148_(); }
    /**
     * Every entity is named "entity" here, unlike Minecraft, which gives the custom name or else
     * the entity type's translated name.
     */
    public Component m_7755_() { return Component.m_237113_("entity"); }

    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); }
    public Vec3 m_20182_() { return position; }
    public double m_20185_() { return position.x; }
    public double m_20186_() { return position.y; }
    public double m_20189_() { return position.z; }
    public float m_20206_() { return height; }
    protected float getEyeHeight() { return height * 0.85f; }

    public Vec3 m_146892_() { return position.m_82549_(new Vec3(0, getEyeHeight(), 0)); }

    public AABB m_20191_() {
        return new AABB(position.x - width / 2, position.y, position.z - width / 2,
                position.x + width / 2, position.y + height, position.z + width / 2);
    }

    public double m_20275_(double x, double y, double z) {
        return m_20182_().m_82557_(new Vec3(x, y, z));
    }

    public double distanceToSqr(Vec3 pos) { return position.m_82557_(pos); }

    /** Look direction from yaw and pitch in degrees. */
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }

    public Vec3 m_20252_(float partialTick) {
        double pitch = xRot * Math.PI / 180.0;
        double yaw = -yRot * Math.PI / 180.0;
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    /**
     * No fire protection enchantment shortens the burn here, unlike Minecraft, which reduces the
     * ticks for living entities that wear it.
     */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    public int m_20094_() { return remainingFireTicks; }

    public boolean m_6469_(DamageSource source, float amount) { return false; }

    public boolean m_6084_() { return removalReason == null; }
    public boolean m_213877_() { return removalReason != null; }
    public void m_142687_(RemovalReason reason) { removalReason = reason; }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // The sound is only logged here, unlike Minecraft, which plays it to nearby players unless
        // the entity is silent.
        SOUND_LOGGER.info("Sound {} volume {} pitch {} at {}", sound, volume, pitch, position);
    }

    /** One game tick: fire burns down. */
    public void m_8119_() {
        // Minecraft's tick also deals fire damage every 20 ticks while burning, which never
        // happens in this stub.
        if (remainingFireTicks > 0) remainingFireTicks--;
    }
}

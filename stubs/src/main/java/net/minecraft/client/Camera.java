// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The view: where it is and where it looks (degrees, as an entity's yaw and pitch). */
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float yRot;
    private float xRot;

    /** Places the camera at the entity's eyes, looking where the entity looks. */
    public void setup(Entity entity) {
        position = entity.m_146892_();
        m_90572_(entity.m_146908_(), entity.m_146909_());
    }

    /** setRotation. */
    public void m_90572_(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** getPosition. */
    public Vec3 m_90583_() {
        return position;
    }

    /** getXRot. */
    public float m_90589_() {
        return xRot;
    }

    /** getYRot. */
    public float m_90590_() {
        return yRot;
    }
}

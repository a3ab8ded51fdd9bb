// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: turns an angle into a quaternion about it. */
@FunctionalInterface
public interface Axis {
    /** XP, the positive X axis. */
    Axis f_252529_ = angle -> new Quaternionf().rotationX(angle);
    /** YP, the positive Y axis. */
    Axis f_252436_ = angle -> new Quaternionf().rotationY(angle);
    /** ZP, the positive Z axis. */
    Axis f_252403_ = angle -> new Quaternionf().rotationZ(angle);

    /** rotation, in radians. */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees. */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_((float) Math.toRadians(degrees));
    }
}

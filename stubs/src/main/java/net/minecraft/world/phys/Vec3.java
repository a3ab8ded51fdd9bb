// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
    public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = this.x = x;
        this.f_82480_ = this.y = y;
        this.f_82481_ = this.z = z;
    }

    /** atCenterOf */
    public static Vec3 m_82512_(Vec3i p) {
        return new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5);
    }

    public Vec3 m_82549_(Vec3 o) { return new Vec3(x + o.x, y + o.y, z + o.z); }
    /** lerp: the point at fraction t from this vector to the other. */
    public Vec3 m_165921_(Vec3 o, double t) { return new Vec3(x + (o.x - x) * t, y + (o.y - y) * t, z + (o.z - z) * t); }
    public Vec3 m_82546_(Vec3 o) { return new Vec3(x - o.x, y - o.y, z - o.z); }
    public Vec3 subtract(Vec3 o) { return m_82546_(o); }
    public Vec3 m_82490_(double s) { return new Vec3(x * s, y * s, z * s); }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }
    public double m_82557_(Vec3 o) { return m_82546_(o).lengthSqr(); }
    public double m_82554_(Vec3 o) { return Math.sqrt(m_82557_(o)); }

    private double lengthSqr() { return x * x + y * y + z * z; }

    public Vec3 m_82541_() {
        double len = length();
        return len < 1.0E-4 ? f_82478_ : new Vec3(x / len, y / len, z / len);
    }

    public Vec3 normalize() { return m_82541_(); }

    /** zRot: rotates about the Z axis by the angle in radians. */
    public Vec3 m_82535_(float angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        return new Vec3(x * c + y * s, y * c - x * s, z);
    }

    /** yRot: rotates about the Y axis by the angle in radians. */
    public Vec3 m_82524_(float angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        return new Vec3(x * c + z * s, y, z * c - x * s);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}

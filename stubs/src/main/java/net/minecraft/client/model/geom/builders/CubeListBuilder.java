// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

/** Boxes added one by one, each with the texture offset and mirror flag current when it was added. */
public class CubeListBuilder {
    final List<Box> boxes = new ArrayList<>();
    private int texU;
    private int texV;
    private boolean mirror;

    record Box(float x, float y, float z, float w, float h, float d, float grow, int texU, int texV, boolean mirror) {
    }

    /** create. */
    public static CubeListBuilder m_171558_() {
        return new CubeListBuilder();
    }

    /** texOffs. */
    public CubeListBuilder m_171514_(int u, int v) {
        texU = u;
        texV = v;
        return this;
    }

    /** mirror(). */
    public CubeListBuilder m_171480_() {
        return m_171555_(true);
    }

    /** mirror(boolean). */
    public CubeListBuilder m_171555_(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    /** addBox. */
    public CubeListBuilder m_171488_(float x, float y, float z, float w, float h, float d, CubeDeformation deformation) {
        boxes.add(new Box(x, y, z, w, h, d, deformation.grow, texU, texV, mirror));
        return this;
    }
}

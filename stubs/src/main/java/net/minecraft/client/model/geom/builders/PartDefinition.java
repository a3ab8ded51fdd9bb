// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** A part's boxes, pose and named children, before baking. */
public class PartDefinition {
    private final List<CubeListBuilder.Box> boxes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.Box> boxes, PartPose pose) {
        this.boxes = boxes;
        this.pose = pose;
    }

    /** addOrReplaceChild. */
    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(new ArrayList<>(cubes.boxes), pose);
        // Replacing an existing name drops the old part's children here, whereas the game's
        // PartDefinition copies them onto the new part.
        children.put(name, child);
        return child;
    }

    /** bake. */
    public ModelPart m_171583_(int texWidth, int texHeight) {
        List<ModelPart.Cube> cubes = new ArrayList<>();
        for (CubeListBuilder.Box b : boxes) {
            cubes.add(new ModelPart.Cube(b.x(), b.y(), b.z(), b.w(), b.h(), b.d(), b.grow(), b.texU(), b.texV(),
                    b.mirror(), texWidth, texHeight));
        }
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.m_171583_(texWidth, texHeight)));
        return new ModelPart(cubes, baked, pose);
    }
}

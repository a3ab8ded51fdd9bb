/*
 * Describes the shape of a flying nuke for the client and hands it to the renderer through a named
 * layer. On the mod event bus, registerLayer ties LAYER_LOCATION to createBodyLayer, which builds
 * a mesh whose top entry is named "nuke" with three more entries created beneath it. The game
 * turns that definition into a ModelPart tree, and the constructor picks out the "nuke" part. Each
 * frame, setupAnim sets a field on that part from an age, then renderToBuffer draws it with the
 * caller's pose stack, vertex consumer, light, overlay and colour.
 */
package com.selmerix.wmd.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "wmd", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class NukeModel {
    /**
     * Key under which the layer definition is registered here; any code that bakes this model must
     * ask for the same "wmd:nuke_entity" location with layer "main".
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("wmd", "nuke_entity"), "main");

    /**
     * The single part through which both animation and drawing go.
     */
    private final ModelPart nuke;

    /** Registers the layer NukeSmoothRenderer bakes the flying nuke from. */
    @SubscribeEvent
    public static void registerLayer(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(LAYER_LOCATION, NukeModel::createBodyLayer);
    }

    public NukeModel(ModelPart root) {
        // The string "nuke" must equal the name given to the top entry in createBodyLayer, or the
        // lookup in the baked tree finds no matching part.
        this.nuke = root.m_171324_("nuke");
    }

    /**
     * Builds the whole geometry in one pass and returns it; the game calls it through the method
     * reference registered above, not this class.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        // The entries after this one are created through the value stored in group rather than
        // through partdefinition, which ties them to this entry instead of to the mesh root.
        PartDefinition group = partdefinition.m_171599_("nuke",
                CubeListBuilder.m_171558_()
                                .m_171514_(0, 0)
                                .m_171488_(-14.0F, -13.0F, 5.0F, 12.0F, 12.0F, 26.0F, new CubeDeformation(0.0F))
                                .m_171514_(76, 30)
                                .m_171488_(-10.0F, -14.0F, 18.5F, 4.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                                .m_171514_(38, 71)
                                .m_171488_(-9.5F, -16.0F, 19.5F, 3.0F, 2.0F, 0.0F, new CubeDeformation(0.0F))
                                .m_171514_(52, 38)
                                .m_171488_(-11.0F, -10.0F, -14.0F, 6.0F, 6.0F, 13.0F, new CubeDeformation(0.0F))
                                .m_171514_(52, 57)
                                .m_171488_(-12.0F, -11.5F, -1.0F, 8.0F, 9.0F, 7.0F, new CubeDeformation(0.0F))
                                .m_171514_(0, 71)
                                .m_171488_(-15.0F, 0.0F, -14.0F, 14.0F, 0.0F, 5.0F, new CubeDeformation(0.0F))
                                .m_171514_(40, 78)
                                .m_171488_(-15.0F, -14.0F, -14.0F, 0.0F, 14.0F, 5.0F, new CubeDeformation(0.0F))
                                .m_171514_(30, 78)
                                .m_171488_(-1.0F, -14.0F, -14.0F, 0.0F, 14.0F, 5.0F, new CubeDeformation(0.0F))
                                .m_171514_(38, 73)
                                .m_171488_(-15.0F, -14.0F, -14.0F, 14.0F, 0.0F, 5.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(8.0F, 24.0F, -8.0F));

        // The second box reuses the pair (50, 78) from the first and is the only one wrapped
        // between m_171480_() and m_171555_(false).
        group.m_171599_("cube_r1", CubeListBuilder.m_171558_()
                .m_171514_(50, 78).m_171488_(5.0F, -5.0F, -8.0F, 0.0F, 10.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 78).m_171480_().m_171488_(-5.0F, -5.0F, -8.0F, 0.0F, 10.0F, 5.0F, new CubeDeformation(0.0F)).m_171555_(false)
                .m_171514_(76, 0).m_171488_(-5.0F, -5.0F, -8.0F, 10.0F, 0.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 76).m_171488_(-5.0F, 5.0F, -8.0F, 10.0F, 0.0F, 5.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-8.0F, -7.0F, -6.0F, 0.0F, 0.0F, 0.7854F));

        // cube_r2 and cube_r3 list boxes with the same last five numbers, and their poses end in
        // values of equal size and opposite sign.
        group.m_171599_("cube_r2", CubeListBuilder.m_171558_()
                .m_171514_(76, 5).m_171488_(0.0F, 0.0F, 28.0F, 0.0F, 19.75F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(26, 38).m_171488_(0.0F, 0.0F, -10.0F, 0.0F, 19.75F, 13.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-1.0F, -14.0F, -4.0F, 0.0F, 0.0F, 0.7854F));

        group.m_171599_("cube_r3", CubeListBuilder.m_171558_()
                .m_171514_(76, 73).m_171488_(-1.0F, -18.75F, 28.0F, 0.0F, 19.75F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 38).m_171488_(-1.0F, -18.75F, -10.0F, 0.0F, 19.75F, 13.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-1.0339F, -1.4496F, -4.0F, 0.0F, 0.0F, -0.7854F));

        // The pair 128, 128 is passed with the finished mesh; every integer pair used above lies
        // below 128.
        return LayerDefinition.m_171565_(meshdefinition, 128, 128);
    }

    /**
     * The value grows without bound: age 10 sets 1.0 and age 200 sets 20.0, and nothing here wraps
     * it back.
     */
    public void setupAnim(int age) {
        this.nuke.f_104204_ = age * 0.1f;
    }

    /**
     * Forwards every argument unchanged to the stored part; the caller must prepare the pose stack
     * and call setupAnim first, since nothing here changes either.
     */
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        nuke.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}

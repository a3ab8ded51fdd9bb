/*
 * Hooks the end of the level render to draw nuke torex effects on every frame. The first pass sets
 * up the GPU particle renderer lazily, before any drawing is attempted.
 */
package com.selmerix.wmd.mixin;

import com.selmerix.wmd.client.ClientNukeTorexRenderer;
import com.selmerix.wmd.client.render.NukeGpuParticleRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public class NukeParticleInjectionMixin {

    /**
     * Runs at the tail of renderLevel, after the world has been drawn. The parameter list mirrors
     * the target method's, followed by the CallbackInfo, so that Mixin can bind the arguments.
     */
    @Inject(method = "renderLevel",
            at = @At("TAIL"))
    private void wmd$renderParticlesAfterClouds(
            PoseStack poseStack,
            float partialTick,
            long finishNanoTime,
            boolean renderBlockOutline,
            Camera camera,
            GameRenderer gameRenderer,
            LightTexture lightTexture,
            Matrix4f projectionMatrix,
            CallbackInfo ci) {

        // Initialize GPU particle system on first render
        if (!NukeGpuParticleRenderer.isInitialized()) {
            NukeGpuParticleRenderer.init();
            // Because of this return, the frame that runs init draws nothing. Drawing starts on
            // the next frame, once isInitialized reports true.
            return; // Skip this frame
        }

        // Render the nuke torex at the end of the level render
        ClientNukeTorexRenderer.renderGpu(poseStack, camera, projectionMatrix, partialTick);
    }


}

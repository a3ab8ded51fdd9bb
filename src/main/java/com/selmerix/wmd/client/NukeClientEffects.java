/*
 * Adds client-side camera shake. addScreenShake stores an intensity and a duration in shared
 * static fields. onCameraSetup runs on each camera-angle event, advances a timer and adds random
 * yaw, pitch and roll offsets that fade linearly to zero as the timer reaches the duration.
 */
package com.selmerix.wmd.client;

import com.selmerix.wmd.config.ClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(value = Dist.CLIENT)
public class NukeClientEffects {

    private static float screenShakeIntensity = 0.0f;
    private static int screenShakeDuration = 0;
    private static int screenShakeTimer = 0;

    /**
     * Overlapping shakes combine: the stronger intensity and the longer duration are kept, and the
     * timer restarts so the decay begins again from full strength. A shake that has run out
     * leaves nothing to combine with.
     */
    public static void addScreenShake(float intensity, int duration) {
        if (screenShakeTimer >= screenShakeDuration) {
            screenShakeIntensity = 0.0f;
            screenShakeDuration = 0;
        }
        screenShakeIntensity = Math.max(screenShakeIntensity, intensity);
        screenShakeDuration = Math.max(screenShakeDuration, duration);
        screenShakeTimer = 0;
    }

    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
        // While shake is turned off the timer does not advance, so a pending shake resumes where
        // it stopped once the setting is turned back on.
        if (!ClientConfig.SCREEN_SHAKE_ENABLED.get()) {
            return;
        }

        if (screenShakeTimer < screenShakeDuration) {
            screenShakeTimer++;

            float intensityScale = ClientConfig.SCREEN_SHAKE_INTENSITY_SCALE.get().floatValue();
            // The timer is bumped before this, so the fade runs from (1 − 1/duration) down to
            // exactly 0 on the last event. With intensity 10, duration 20 and scale 1, the first
            // event gives 9.5, so yaw and pitch move by (random − 0.5) × 0.95. A duration of 0
            // never reaches this line.
            float currentIntensity = screenShakeIntensity * intensityScale * (1.0f - (float) screenShakeTimer / screenShakeDuration);

            float shakeX = (Minecraft.m_91087_().f_91073_.f_46441_.m_188501_() - 0.5f) * currentIntensity * 0.1f;
            float shakeY = (Minecraft.m_91087_().f_91073_.f_46441_.m_188501_() - 0.5f) * currentIntensity * 0.1f;
            float shakeZ = (Minecraft.m_91087_().f_91073_.f_46441_.m_188501_() - 0.5f) * currentIntensity * 0.05f;

            event.setYaw(event.getYaw() + shakeX);
            event.setPitch(event.getPitch() + shakeY);
            event.setRoll(event.getRoll() + shakeZ);
        }
    }
}

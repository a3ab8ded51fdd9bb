/*
 * Tracks screen flashes that fade out over a number of ticks. triggerFlash adds an entry, and tick
 * advances every timer and drops finished entries. getFlashOpacity returns the highest current
 * opacity, so overlapping flashes do not add up. cleanup empties the list.
 */
package com.selmerix.wmd.client.render;

import com.selmerix.wmd.config.ClientConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

@OnlyIn(Dist.CLIENT)
public class NukeFlashRenderer {

    private static class FlashEntry {
        final int duration;
        int timer = 0;

        FlashEntry(int duration) {
            // Durations of zero or less become 1, which also keeps the division in opacity away
            // from zero.
            this.duration = Math.max(1, duration);
        }

        boolean done()                          { return timer >= duration; }
        float opacity(float partialTicks) {
            // Fades linearly from the configured peak: duration 20, timer 5 and partialTicks 0.5
            // give t = 0.275, so the result is 0.725 of the peak.
            float t = (timer + partialTicks) / duration;
            return getFlashPeakOpacity() * Math.max(0f, 1f - t);
        }
    }

    private static final List<FlashEntry> flashes = new ArrayList<>();

    public static void triggerFlash(Vec3 worldPos, float intensity, int durationTicks) {
        flashes.add(new FlashEntry(durationTicks));
    }

    public static void tick() {
        flashes.forEach(f -> f.timer++);
        // Because timers are raised before removal, a 1-tick flash is gone after its first tick.
        flashes.removeIf(FlashEntry::done);
    }

    public static boolean hasActiveFlashes() { return !flashes.isEmpty(); }

    public static float getFlashOpacity(float partialTicks) {
        float max = 0f;
        for (FlashEntry f : flashes) {
            float op = f.opacity(partialTicks);
            if (op > max) max = op;
        }
        return max;
    }

    public static void captureFrameData(Camera camera,
                                        Matrix4f modelView,
                                        Matrix4f projection) {}

    public static void cleanup() { flashes.clear(); }

    private static float getFlashPeakOpacity() {
        // Read from config on every call, so a changed setting also applies to flashes already
        // running.
        return (float) ClientConfig.FLASH_PEAK_OPACITY.get().doubleValue();
    }
}

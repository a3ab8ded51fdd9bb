/*
 * Draws in-flight nuke models on the client from trajectories computed locally. Two UUID-keyed
 * registries hold straight-line trajectories with a fixed orientation, and ballistic fall
 * trajectories whose orientation eases toward the velocity direction. At the after-entities render
 * stage, onRenderLevelStage drops finished trajectories, places each remaining model relative to
 * the camera and writes it to the frame's buffer source. Timing uses System.nanoTime captured at
 * registration, so flight time is in wall-clock seconds, and the shared model is built lazily on
 * first use.
 */
package com.selmerix.wmd.client;

import com.selmerix.wmd.client.model.NukeModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(value = Dist.CLIENT)
public class NukeSmoothRenderer {

    /**
     * Both maps are walked with an iterator in onRenderLevelStage, which removes finished entries
     * as it goes; putting the same UUID again replaces the old trajectory.
     */
    private static final Map<UUID, SmoothTrajectory>  activeTrajectories     = new HashMap<>();
    private static final Map<UUID, FallTrajectory>    activeFallTrajectories = new ConcurrentHashMap<>();
    private static final ResourceLocation             NUKE_TEXTURE           = new ResourceLocation("wmd", "textures/entity/nuke.png");
    /**
     * Built on the first frame that has something to draw and reused afterward; stays null if
     * construction throws.
     */
    private static NukeModel nukeModel;

    // ── Fixed-rotation trajectory ─────────────────────────────────────────

    public static class SmoothTrajectory {
        public final Vec3 startPos;
        public final Vec3 endPos;
        public final float  fixedYaw;
        public final float  fixedPitch;
        public final float  flightTimeSeconds;
        public final float  scale;
        public final double yieldKT;
        /**
         * Taken at construction, so the flight clock starts when the trajectory is registered and
         * follows wall time, whatever the game's tick rate.
         */
        public final long   startTimeNanos;

        public SmoothTrajectory(Vec3 startPos, Vec3 endPos, float fixedYaw, float fixedPitch,
                                float flightTimeSeconds, float scale, double yieldKT) {
            this.startPos          = startPos;
            this.endPos            = endPos;
            this.fixedYaw          = fixedYaw;
            this.fixedPitch        = fixedPitch;
            this.flightTimeSeconds = flightTimeSeconds;
            this.scale             = scale;
            this.yieldKT           = yieldKT;
            this.startTimeNanos    = System.nanoTime();
        }

        public Vec3 getCurrentPosition() {
            long    now     = System.nanoTime();
            double  elapsed = (now - startTimeNanos) / 1_000_000_000.0;
            // t is the elapsed fraction of the flight, held in 0..1 so the position never goes
            // past its value at t = 1; for example, 1.5 s into a 3 s flight gives t = 0.5.
            float   t       = Mth.m_14036_((float)(elapsed / flightTimeSeconds), 0.0f, 1.0f);
            return startPos.m_165921_(endPos, t);
        }

        public boolean isComplete() {
            long   now     = System.nanoTime();
            double elapsed = (now - startTimeNanos) / 1_000_000_000.0;
            return elapsed >= flightTimeSeconds;
        }
    }

    /**
     * Registering a UUID that already has a trajectory replaces it and restarts its clock.
     */
    public static void createSmoothTrajectory(UUID nukeId, Vec3 startPos, Vec3 endPos,
                                              float yaw, float pitch, float flightTimeSeconds,
                                              float scale, double yieldKT) {
        activeTrajectories.put(nukeId, new SmoothTrajectory(startPos, endPos, yaw, pitch,
                flightTimeSeconds, scale, yieldKT));
    }

    // ── Gravity fall — smooth spring-damper rotation ───────────────────────

    /**
     * Gravity-fall trajectory with a spring-damper rotation model.
     *
     * <p>Position uses the ballistic equation (no drag).
     * <p>Rotation is target-seeking: {@code yaw} and {@code pitch} converge
     * toward the current velocity direction instead of snapping to it.
     */
    public static class FallTrajectory {
        public final Vec3   startPos;
        public final Vec3   endPos;
        /** Launch velocity in blocks/second. */
        public final Vec3   v0PerSec;
        public final float  flightTimeSeconds;
        public final float  scale;
        public final double yieldKT;
        public final long   startTimeNanos;

        // ── Spring-damper rotation state ──────────────────────────────────
        /** Current yaw in radians. */
        private float yaw;
        /** Current pitch in radians (0 = horizontal, π/2 = straight up). */
        private float pitch;
        private float angVelYaw   = 0.0f;
        private float angVelPitch = 0.0f;
        /**
         * Time of the previous stepAngularPhysics call; each dt is measured from it, not from
         * startTimeNanos.
         */
        private long  lastStepNanos;

        // Gravity in blocks/s²
        private static final double  G_PER_SEC2 = 32.0;
        // ζ = DAMPING / (2√K) = 2.5 / (2·2.236) ≈ 0.56  (slightly underdamped)
        private static final float   SPRING_K   = 5.0f;
        /**
         * With K = 5 and D = 2.5, an orientation error oscillates at about √5 ≈ 2.24 rad/s inside
         * an envelope decaying as e^(−1.25 t), about 0.8 s per factor of e.
         */
        private static final float   DAMPING_D  = 2.5f;
        // Protect against large dt spikes (e.g. after GC pause)
        private static final float   MAX_DT     = 0.05f;

        public FallTrajectory(Vec3 startPos, Vec3 endPos, Vec3 v0PerSec,
                              float initialYaw, float initialPitch,
                              float flightTimeSeconds, float scale, double yieldKT) {
            this.startPos          = startPos;
            this.endPos            = endPos;
            this.v0PerSec          = v0PerSec;
            this.flightTimeSeconds = flightTimeSeconds;
            this.scale             = scale;
            this.yieldKT           = yieldKT;
            this.startTimeNanos    = System.nanoTime();
            // Starting the step clock at construction makes the first step measure time since
            // registration, which the MAX_DT clamp then limits.
            this.lastStepNanos     = this.startTimeNanos;
            this.yaw               = initialYaw;
            this.pitch             = initialPitch;
        }

        /** Elapsed seconds since the trajectory started, clamped to [0, flightTimeSeconds]. */
        public float elapsedSeconds() {
            double s = (System.nanoTime() - startTimeNanos) / 1_000_000_000.0;
            // Clamping to flightTimeSeconds freezes position and velocity at their final values
            // once the flight time has passed.
            return Mth.m_14036_((float) s, 0.0f, flightTimeSeconds);
        }

        /** Progress in [0, 1]. */
        public float getProgress() {
            return Mth.m_14036_(elapsedSeconds() / flightTimeSeconds, 0.0f, 1.0f);
        }

        /** Ballistic position. */
        public Vec3 getCurrentPosition() {
            // For example, with v0 = (2, 10, 0) and t = 1 s, the position is start + (2, 10 − 16,
            // 0) = start + (2, −6, 0).
            float t = elapsedSeconds();
            return new Vec3(
                    startPos.f_82479_ + v0PerSec.f_82479_ * t,
                    startPos.f_82480_ + v0PerSec.f_82480_ * t - 0.5 * G_PER_SEC2 * t * t,
                    startPos.f_82481_ + v0PerSec.f_82481_ * t);
        }

        /** Instantaneous velocity vector (blocks/second) at elapsed time {@code t}. */
        private Vec3 velocityAt(float t) {
            return new Vec3(v0PerSec.f_82479_, v0PerSec.f_82480_ - G_PER_SEC2 * t, v0PerSec.f_82481_);
        }

        /**
         * Advances the spring-damper rotation by one step.
         * Called once per render frame.
         */
        public void stepAngularPhysics() {
            long  now = System.nanoTime();
            // A long frame of 0.2 s is treated as 0.05 s, so the rotation lags briefly instead of
            // jumping; a negative difference clamps to 0.
            float dt  = Mth.m_14036_((float)((now - lastStepNanos) / 1_000_000_000.0), 0.0f, MAX_DT);
            lastStepNanos = now;
            // Two calls with no measurable gap between them change nothing.
            if (dt == 0.0f) return;

            float t        = elapsedSeconds();
            Vec3  v        = velocityAt(t);
            double hSpeed  = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);

            float targetYaw;
            float targetPitch;

            // Below 0.001 blocks/s the horizontal part gives no usable heading, so yaw keeps its
            // current value as the target.
            if (hSpeed < 0.001 && Math.abs(v.f_82480_) < 0.001) {
                // velocity is zero — hold current orientation
                targetYaw   = yaw;
                targetPitch = pitch;
            } else if (hSpeed < 0.001) {
                // pure vertical — yaw unconstrained, pitch targets ±90°
                targetYaw   = yaw;
                targetPitch = (v.f_82480_ > 0) ? (float)(Math.PI / 2) : (float)(-Math.PI / 2);
            } else {
                // yaw from the horizontal velocity, offset by PI
                targetYaw   = (float)(Math.atan2(v.f_82479_, v.f_82481_) + Math.PI);
                // Pitch is the climb angle against horizontal speed: v = (3, −4, 0) gives hSpeed 3
                // and atan2(−4, 3) ≈ −0.93 rad.
                targetPitch = (float) Math.atan2(v.f_82480_, hSpeed);
            }

            // Spring-damper: a = k·err − d·vel
            float yawErr   = wrapAngle(targetYaw   - yaw);
            float pitchErr = targetPitch - pitch;

            // Angular velocity is updated first, and the new value then moves the angle. For
            // example, error 1 rad, velocity 0 and dt 0.05 give a velocity of 0.25 rad/s and an
            // angle step of 0.0125 rad.
            angVelYaw   += (SPRING_K * yawErr   - DAMPING_D * angVelYaw)   * dt;
            angVelPitch += (SPRING_K * pitchErr - DAMPING_D * angVelPitch) * dt;

            yaw   += angVelYaw   * dt;
            pitch += angVelPitch * dt;
        }

        public float  getCurrentYaw()   { return yaw; }
        public float  getCurrentPitch() { return pitch; }
        /**
         * Completion follows elapsed wall-clock time reaching flightTimeSeconds, not the position
         * reaching endPos.
         */
        public boolean isComplete()     { return getProgress() >= 1.0f; }

        /** Wraps an angle delta to [−π, π]. */
        private static float wrapAngle(float angle) {
            while (angle >  Math.PI) angle -= 2.0f * (float) Math.PI;
            while (angle < -Math.PI) angle += 2.0f * (float) Math.PI;
            // Each loop shifts by 2π until the angle is in range, so 4 rad becomes 4 − 2π ≈ −2.28
            // rad; larger inputs just take more passes.
            return angle;
        }
    }

    /**
     * Registers a gravity-fall trajectory.
     *
     * @param v0PerSec      Launch velocity in <em>blocks/second</em>.
     * @param initialYaw    Initial yaw in radians.
     * @param initialPitch  Initial pitch in radians.
     * @param flightTimeSeconds  Time until the trajectory completes.
     */
    public static void createFallTrajectory(UUID nukeId, Vec3 startPos, Vec3 endPos,
                                            Vec3 v0PerSec, float initialYaw, float initialPitch,
                                            float flightTimeSeconds, float scale, double yieldKT) {
        // An existing entry under nukeId is overwritten with a fresh clock and rotation state.
        activeFallTrajectories.put(nukeId, new FallTrajectory(
                startPos, endPos, v0PerSec, initialYaw, initialPitch,
                flightTimeSeconds, scale, yieldKT));
    }

    // ── Event handler ──────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // This event fires for every render stage, so filtering to one stage keeps each model to
        // one draw per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        // Returning before the model check means the model is not built until something is in
        // flight.
        if (activeTrajectories.isEmpty() && activeFallTrajectories.isEmpty()) return;

        if (nukeModel == null) {
            try {
                nukeModel = new NukeModel(Minecraft.m_91087_().m_167973_()
                        .m_171103_(NukeModel.LAYER_LOCATION));
            } catch (Exception e) {
                // On failure the model stays null, so the next frame tries again and nothing is
                // drawn until it succeeds.
                return;
            }
        }

        Camera               camera       = event.getCamera();
        PoseStack            poseStack    = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource =
                Minecraft.m_91087_().m_91269_().m_110104_();

        Iterator<Map.Entry<UUID, SmoothTrajectory>> it1 =
                activeTrajectories.entrySet().iterator();
        while (it1.hasNext()) {
            Map.Entry<UUID, SmoothTrajectory> e = it1.next();
            // Finished entries are removed through the iterator, the only removal the map allows
            // during iteration, and are skipped rather than drawn in their end state.
            if (e.getValue().isComplete()) { it1.remove(); continue; }
            renderSmoothNuke(e.getValue(), camera, poseStack, bufferSource);
        }

        Iterator<Map.Entry<UUID, FallTrajectory>> it2 =
                activeFallTrajectories.entrySet().iterator();
        while (it2.hasNext()) {
            Map.Entry<UUID, FallTrajectory> e = it2.next();
            if (e.getValue().isComplete()) { it2.remove(); continue; }
            renderFallingNuke(e.getValue(), camera, poseStack, bufferSource);
        }

        // Runs once, after both loops have written every model into bufferSource, rather than once
        // per model.
        bufferSource.m_109911_();
    }

    // ── Render helpers ─────────────────────────────────────────────────────

    private static void renderSmoothNuke(SmoothTrajectory trajectory, Camera camera,
                                         PoseStack poseStack, MultiBufferSource bufferSource) {
        Vec3 nukePos   = trajectory.getCurrentPosition();
        Vec3 cameraPos = camera.m_90583_();
        // This cull returns before any pose-stack call, so there is nothing to undo.
        if (nukePos.m_82554_(cameraPos) > 1000.0) return;

        poseStack.m_85836_();
        // The offset is nukePos minus the camera position, so the model is placed relative to the
        // camera.
        poseStack.m_85837_(
                nukePos.f_82479_ - cameraPos.f_82479_,
                nukePos.f_82480_ - cameraPos.f_82480_,
                nukePos.f_82481_ - cameraPos.f_82481_);

        poseStack.m_252781_(Axis.f_252436_.m_252961_(trajectory.fixedYaw));
        poseStack.m_252781_(Axis.f_252529_.m_252961_(trajectory.fixedPitch));
        // The rotations apply in this order: fixed yaw, fixed pitch, then a constant 180 turn, the
        // same sequence renderFallingNuke uses.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0f));

        float renderScale = trajectory.scale;
        poseStack.m_85841_(renderScale, renderScale, renderScale);

        VertexConsumer vertexConsumer = bufferSource.m_6299_(
                RenderType.m_110452_(NUKE_TEXTURE));
        nukeModel.renderToBuffer(poseStack, vertexConsumer,
                0xF000F0, OverlayTexture.f_118083_,
                1.0f, 1.0f, 1.0f, 1.0f);

        poseStack.m_85849_();
    }

    private static void renderFallingNuke(FallTrajectory traj, Camera camera,
                                          PoseStack poseStack, MultiBufferSource bufferSource) {
        // Advance spring-damper rotation once per frame (not per position query)
        traj.stepAngularPhysics();

        // Rotation is stepped before the distance cull below, so a nuke beyond range keeps
        // integrating and is not drawn with a stale orientation when it comes back into range.
        Vec3 nukePos   = traj.getCurrentPosition();
        Vec3 cameraPos = camera.m_90583_();
        if (nukePos.m_82554_(cameraPos) > 1000.0) return;

        poseStack.m_85836_();
        poseStack.m_85837_(
                nukePos.f_82479_ - cameraPos.f_82479_,
                nukePos.f_82480_ - cameraPos.f_82480_,
                nukePos.f_82481_ - cameraPos.f_82481_);

        // Apply current spring-damper orientation
        poseStack.m_252781_(Axis.f_252436_.m_252961_(traj.getCurrentYaw()));
        poseStack.m_252781_(Axis.f_252529_.m_252961_(traj.getCurrentPitch()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0f)); // model correction

        float s = traj.scale;
        poseStack.m_85841_(s, s, s);

        VertexConsumer vc = bufferSource.m_6299_(
                RenderType.m_110452_(NUKE_TEXTURE));
        nukeModel.renderToBuffer(poseStack, vc,
                0xF000F0, OverlayTexture.f_118083_,
                1.0f, 1.0f, 1.0f, 1.0f);

        poseStack.m_85849_();
    }
}

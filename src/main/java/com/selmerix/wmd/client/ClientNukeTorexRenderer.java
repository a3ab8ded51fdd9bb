/*
 * Runs the client side of nuclear blasts. Each blast is a ClientTorex kept in activeTorexes by
 * UUID: startTorex creates it, onClientTick advances it once per client tick, and endTorex removes
 * it, as does reaching maxAge. Each tick a torex grows its core and torus and spawns cloudlets for
 * the column, the shockwave, the ring and the condensation rings, queuing each one into a GPU slot
 * tied to the torex index taken from freeTorexIndices. onClientTick also plays sounds delayed by
 * distance and sets simDataDirty. renderGpu then writes one record per torex, dispatches one GPU
 * tick and draws, or packs cloudlets on the CPU until the GPU sim is initialized.
 */
package com.selmerix.wmd.client;

import com.selmerix.wmd.client.render.DhTerrainHeightCache;
import com.selmerix.wmd.client.render.DistantHorizonsCompat;
import com.selmerix.wmd.client.render.NukeFlashRenderer;
import com.selmerix.wmd.client.render.NukeGpuParticleRenderer;
import com.selmerix.wmd.client.render.NukeGpuSimManager;
import com.selmerix.wmd.client.render.NukeGpuStressTest;
import com.selmerix.wmd.client.render.NukeVolumetricRenderer;
import com.selmerix.wmd.config.ClientConfig;
import com.selmerix.wmd.config.NukeConfig;
import com.selmerix.wmd.init.ModSounds;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL43;

/**
 * Client-side nuke torex simulation and rendering
 *
 * Cloudlet movement runs on the GPU (NukeGpuSimManager):
 * - Each new cloudlet is queued into a GPU slot when it spawns
 * - Slots are freed when a cloudlet outlives its lifetime or its torex ends
 *
 * The CPU handles for each torex:
 * - Column growth, visual spawning, shockwave ring, sounds and screen effects
 * - A CPU-packed draw path while the GPU sim is not initialized
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(value = Dist.CLIENT)
public class ClientNukeTorexRenderer extends RenderStateShard {
    private static final Logger LOGGER = LogManager.getLogger("ClientNukeTorexRenderer");

    /**
     * Live torexes keyed by the UUID from startTorex. onClientTick iterates this map and removes
     * entries from it; both render stages, renderGpu and the HUD read it, and clearAllTorexes
     * empties it.
     */
    private static final Map<UUID, ClientTorex> activeTorexes = new HashMap<>();
    /**
     * Counts AFTER_ENTITIES stages, which only run while at least one torex exists.
     */
    private static int renderFrameCount = 0;

    private static final ResourceLocation CLOUDLET_TEXTURE =
            new ResourceLocation("wmd", "textures/particle/nuke_particle.png");

    private static final ResourceLocation[] EXPLOSION_TEXTURES = new ResourceLocation[14];
    private static final Function<ResourceLocation, RenderType> NUKE_CLOUDLET_EFFECT;
    private static final Function<ResourceLocation, RenderType> NUKE_EXPLOSION_EFFECT;

    static {
        // Index i holds file number i + 2, so the array covers explosion_2 through explosion_15.
        for (int i = 0; i < 14; i++) {
            EXPLOSION_TEXTURES[i] = new ResourceLocation("wmd",
                    "textures/particle/explosion/explosion_" + (i + 2) + ".png");
        }
        // Render types cached per texture
        NUKE_CLOUDLET_EFFECT = Util.m_143827_(texture -> RenderType.m_173215_("nuke_cloudlet_effect",
                DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true,
                RenderType.CompositeState.m_110628_().m_173292_(f_173073_)
                        .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false)).m_110685_(f_110139_)
                        .m_110661_(f_110110_).m_110671_(f_110152_).m_110677_(f_110154_).m_110687_(f_110114_)
                        .m_110663_(f_110113_).m_110691_(false)));
        // Same state as the cloudlet render type; only the name differs, so each function keeps
        // its own per-texture cache.
        NUKE_EXPLOSION_EFFECT = Util.m_143827_(texture -> RenderType.m_173215_("nuke_explosion_effect",
                DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true,
                RenderType.CompositeState.m_110628_().m_173292_(f_173073_)
                        .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false)).m_110685_(f_110139_)
                        .m_110661_(f_110110_).m_110671_(f_110152_).m_110677_(f_110154_).m_110687_(f_110114_)
                        .m_110663_(f_110113_).m_110691_(false)));
    }

    // Sound scheduling system for speed of sound delays
    private static class ScheduledSound {
        /**
         * Wall-clock milliseconds from System.currentTimeMillis; onClientTick plays the sound on
         * the first client tick at or after this time.
         */
        public final long triggerTime;
        public final Vec3 position;
        public final SoundEvent sound;
        public final float volume;
        public final float pitch;
        /**
         * True plays the sound at position in the world; false plays it on the local player, and
         * position is then ignored.
         */
        public final boolean isPositional;

        public ScheduledSound(long triggerTime, Vec3 position, SoundEvent sound, float volume, float pitch, boolean isPositional) {
            this.triggerTime = triggerTime;
            this.position = position;
            this.sound = sound;
            this.volume = volume;
            this.pitch = pitch;
            this.isPositional = isPositional;
        }
    }

    /**
     * Filled by triggerClientEffects and drained by onClientTick. Every entry is checked on every
     * tick, so the list needs no ordering.
     */
    private static final List<ScheduledSound> scheduledSounds = new ArrayList<>();
    /**
     * Delay = distance / 60 seconds. Example: a player 600 blocks away hears the explosion 10 s
     * after the flash, the rumble at 12 s and the wind at 15 s.
     */
    private static final double SOUND_SPEED = 60.0; // 60 blocks per second

    private ClientNukeTorexRenderer() {
        // The class is only a static holder; extending RenderStateShard gives the static block
        // access to the protected shard constants it combines into render types.
        super(null, null, null); // Required by RenderStateShard
    }

    /**
     * Client torex
     */
    public static class ClientTorex {
        public final UUID torexId;
        public final Vec3 position;
        public final float scale;
        /**
         * Picks the palette in updateColor: 1 is a green tint, 2 is a hue set by the cloudlet
         * angle, and any other value is the default orange.
         */
        public final int torexType;
        public final double yieldKT;
        /**
         * Tick count at which isFinished turns true and onClientTick releases the torex.
         */
        public final int maxAge;
        public final RandomSource random;
        /**
         * Advanced by tick and pulled forward by updateFromServer. It drives every spawn window,
         * fade and greying curve.
         */
        public int currentTick;
        /**
         * Only tick advances this, so shockwave timing and the first-tick terrain prefetch follow
         * local playback even after a server jump.
         */
        public int visualTick;     // Local visual tick counter
        public int lastServerTick; // Last tick received from server
        private long lastTickTimeMs = -1L; // -1 = first tick: use 1.0x multiplier (no backlog to catch up on)
        public long lastUpdateTime;
        public boolean isActive;
        public double torusWidth;
        public double coreHeight;
        public double heat;
        public double convectionHeight;
        public double rollerSize;
        /**
         * -1 marks "not yet placed". The first simulation step sets it below the epicenter, and
         * each later step moves it toward the ground.
         */
        public double lastSpawnY;
        public ArrayList<Cloudlet> cloudlets;
        public boolean hasTriggeredFlash;
        public boolean hasTriggeredShake;
        public int gpuTorexIdx = -1; // Index into NukeGpuSimManager's simTorexBuf

        public long[] cachedSortOrder = null;
        public int lastSortedFrame = -1;
        public int lastSortedSize  = 0;

        public ClientTorex(UUID torexId, Vec3 position, float scale, int torexType,
                           double yieldKT, int maxAge) {
            this.torexId = torexId;
            this.position = position;
            this.scale = scale;
            this.torexType = torexType;
            this.yieldKT = yieldKT;
            this.maxAge = maxAge;
            this.currentTick = 0;
            this.visualTick = 0;
            this.lastServerTick = 0;
            this.lastUpdateTime = System.currentTimeMillis();
            this.isActive = true;
            this.cloudlets = new ArrayList<>();
            this.lastSpawnY = -1;
            this.hasTriggeredFlash = false;
            this.hasTriggeredShake = false;
            // Cloudlets also draw their rangeMod, colorMod and fadeGroup from this generator,
            // through the outer-instance reference.
            this.random = RandomSource.m_216327_();

            // Apply config-based scaling
            initializeScaledDimensions();
        }

        /**
         * Sets the starting size at 3 units times the config scalings; updateVisualSimulation then
         * grows it every tick. Example: heightScaling 2 and blastScaling 1.5 give coreHeight 6,
         * convectionHeight 6, torusWidth 4.5 and rollerSize 1.5.
         */
        private void initializeScaledDimensions() {
            double heightScaling = NukeConfig.getHeightScaling(yieldKT);
            double blastScaling = NukeConfig.getBlastScaling(yieldKT);


            this.coreHeight = 3.0 * heightScaling;
            this.convectionHeight = 3.0 * heightScaling;
            this.torusWidth = 3.0 * blastScaling;
            this.rollerSize = 1.0 * blastScaling;
            // This heat only colours the cloudlets of the first simulation step, which are built
            // before that step recomputes heat from maxAge.
            this.heat = 1.0 * NukeConfig.getThermalScaling(yieldKT) * heightScaling;
        }

        /**
         * One-shot flag, so the impact plays at most once per torex.
         */
        private boolean hasPlayedShockwaveSound = false;

        /**
         * Plays the impact once, on the first tick at which the cinematic shockwave radius reaches
         * the player's distance from the epicenter.
         */
        private void checkAndPlayShockwaveSound() {
            if (hasPlayedShockwaveSound) {
                return;
            }

            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) {
                return;
            }

            // Uses visualTick at 20 ticks per second, so a server jump in currentTick does not
            // move the shockwave forward. Example: tick 40 is 2.0 s.
            double timeSeconds = visualTick / 20.0;
            double shockwaveRadius = getCinematicShockwaveRadius(timeSeconds);

            Vec3 playerPos = mc.f_91074_.m_20182_();
            double distanceToPlayer = playerPos.m_82554_(position);

            // Use actual shockwave radius for precise timing
            // Play sound when shockwave reaches player (within 5 block tolerance)
            if (shockwaveRadius >= distanceToPlayer - 5.0) {
                hasPlayedShockwaveSound = true;

                // Volume is 1.5 / max(0.1, d / 200), capped at 2. Example: d = 400 gives 0.75; d =
                // 100 gives 3, capped to 2.
                float impactVolume = (float) Math.min(2.0, 1.5 / Math.max(0.1, distanceToPlayer / 200.0));

                // Played at the player's own coordinates rather than at the epicenter, so the
                // impact is not softened again by world-distance attenuation.
                mc.f_91073_.m_7785_(
                        mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_(),
                        ModSounds.NUKE_SHOCKWAVE.get(),
                        SoundSource.AMBIENT,
                        impactVolume,
                        1.0f,
                        false
                );

                LOGGER.info("Shockwave hit player at {} blocks", (int)distanceToPlayer);
            }
        }

        /**
         * The server's tick is the torex's age. A client that joined late (its start packet came
         * mid-blast) or fell behind jumps ahead to it; the local visual tick keeps counting.
         */
        public void updateFromServer(int serverTick) {
            // currentTick takes the maximum, so it never moves backwards. Example: local 30 and
            // server 100 gives 100; local 30 and server 20 keeps 30. visualTick is left untouched.
            lastServerTick = serverTick;
            lastUpdateTime = System.currentTimeMillis();
            currentTick = Math.max(currentTick, serverTick);
        }

        /**
         * onClientTick checks this right after tick() and releases the torex's slots and index as
         * soon as it turns true.
         */
        public boolean isFinished() {
            return currentTick >= maxAge || !isActive;
        }

        /**
         * Order per tick: compute the spawn multiplier, advance both counters, trigger effects on
         * the first tick, check the shockwave sound, run the simulation, then deactivate at
         * maxAge.
         */
        public void tick() {
            if (!isActive) return;

            // Scale spawn counts by the real time elapsed since the last tick (capped at 4x).
            long nowMs = System.currentTimeMillis();
            double tickMultiplier;
            if (lastTickTimeMs < 0) {
                // First frame for this torex: no backlog to catch up, use 1.0x
                tickMultiplier = 1.0;
            } else {
                // One nominal tick is 50 ms. Example: 125 ms since the last call gives 2.5; 400 ms
                // gives 4.0 (the cap); 20 ms gives 0.4, so spawning thins out when ticks come
                // fast.
                tickMultiplier = Math.min((nowMs - lastTickTimeMs) / 50.0, 4.0);
            }
            lastTickTimeMs = nowMs;

            currentTick += 1;
            visualTick += 1;

            // Trigger client effects on first tick
            if (currentTick == 1) {
                triggerClientEffects();
            }

            // Check if shockwave just reached player
            checkAndPlayShockwaveSound();

            // Update visual simulation
            updateVisualSimulation(tickMultiplier);

            // Check if we've reached max age
            if (this.currentTick >= this.maxAge) {
                // isFinished then returns true, so onClientTick frees this torex in the same pass.
                isActive = false;
            }
        }

        /**
         * Runs once per torex. The flash, the scheduled sounds and the screen shake are all sized
         * from the player's distance to the epicenter at this moment.
         */
        private void triggerClientEffects() {
            if (hasTriggeredFlash) {
                return;
            }

            // The flag is set before the player check, so if no player exists on this tick the
            // effects are skipped for good.
            hasTriggeredFlash = true;

            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            Vec3 playerPos = mc.f_91074_.m_20182_();
            double distance = playerPos.m_82554_(this.position);

            double soundDelaySeconds = distance / SOUND_SPEED;
            long currentTime = System.currentTimeMillis();

            // 1. FLASH - Triggered immediately (doesn't arrive late)
            float flashIntensity = (float) Math.min(1.5, 0.5 + NukeConfig.getThermalScaling(yieldKT) * 0.5);
            // Example: FLASH_DURATION_TICKS 40 with a duration scaling of 1.5 gives 60 ticks.
            int flashDuration = (int)(ClientConfig.FLASH_DURATION_TICKS.get() *
                    NukeConfig.getDurationScaling(yieldKT)
            );
            // The flash is not scheduled, because light arrives before sound.
            NukeFlashRenderer.triggerFlash(this.position, flashIntensity, flashDuration);

            // 2. EXPLOSION SOUND - Delayed by distance
            float explosionVolume = calculatePersonalSoundVolume(distance, 3000.0f);
            // Slight pitch variation for large explosions to sound more powerful
            float explosionPitch = (float) Math.max(0.5, 1.0 - (yieldKT / 1000.0 * 0.3f));

            // A volume of 0 means the player is beyond the 3000-block range, so nothing is
            // scheduled. The recorded playerPos is not used for non-positional playback.
            if (explosionVolume > 0.0f) {
                scheduledSounds.add(new ScheduledSound(
                        currentTime + (long)(soundDelaySeconds * 1000),
                        playerPos,
                        ModSounds.NUKE.get(),
                        explosionVolume,
                        explosionPitch,
                        false
                ));
            }

            // 3. RUMBLE SOUND - Delayed by distance
            float rumbleVolume = calculatePersonalSoundVolume(distance, 3500.0f);
            // Uses a 3500-block range and a fixed pitch of 0.7, arriving 2 s after the explosion
            // sound.
            if (rumbleVolume > 0.0f) {
                scheduledSounds.add(new ScheduledSound(
                        currentTime + (long)((soundDelaySeconds + 2.0) * 1000),  // Arrives 2 seconds after blast
                        playerPos,
                        ModSounds.NUKE_RUMBLE.get(),
                        rumbleVolume,
                        0.7f,
                        false
                ));
            }

            // 4. WIND SOUND - Delayed by distance
            float windVolume = calculatePersonalSoundVolume(distance, 2500.0f);
            // Uses a 2500-block range, so distant players hear the explosion and rumble but not
            // the wind.
            if (windVolume > 0.0f) {
                scheduledSounds.add(new ScheduledSound(
                        currentTime + (long)((soundDelaySeconds + 5.0) * 1000),  // Arrives 5 seconds after blast
                        playerPos,
                        ModSounds.NUKE_WIND.get(),
                        windVolume,
                        1.0f,
                        false
                ));
            }

            // 5. EAR RINGING - Delayed by distance + minimum delay
            // Ear ringing starts a bit after the flash, plus distance delay
            double ringDistance = 500.0 * NukeConfig.getBlastScaling(yieldKT);
            float ringVolume = 0.0f;
            // Volume is (R − d) / R, capped at 0.5. Example: with R = 500, d = 100 gives 0.8,
            // capped to 0.5; d = 400 gives 0.2.
            if (distance < ringDistance) {
                ringVolume = (float) Math.min(0.5, (ringDistance - distance) / ringDistance);
                scheduledSounds.add(new ScheduledSound(
                        currentTime + (long)((soundDelaySeconds + 0.3) * 1000),  // 0.3 second after blast
                        playerPos,
                        ModSounds.EAR_RINGING.get(),
                        ringVolume,
                        1.0f,
                        false
                ));
            }

            // 6. SCREEN SHAKE - No delay (shake is felt immediately, audio arrives late)
            double maxShakeDistance = 800.0 * NukeConfig.getBlastScaling(yieldKT);
            if (distance <= maxShakeDistance) {
                // The factor has a floor of 0.1, so the edge of the range still shakes. Example:
                // with R = 800 and d = 600 the factor is 0.25, and the intensity is 25 × shake
                // scaling.
                double distanceFactor = Math.max(0.1, (maxShakeDistance - distance) / maxShakeDistance);
                float shakeIntensity = (float)(distanceFactor * 100.0  *
                        NukeConfig.getShakeScaling(yieldKT)
                );

                int shakeDuration = (int)(200 * NukeConfig.getDurationScaling(yieldKT));

                // Applied at once rather than scheduled: the shake is tied to the flash, not to
                // the delayed audio.
                NukeClientEffects.addScreenShake(shakeIntensity, shakeDuration);
            }
        }

        /**
         * Shared volume curve: 0 beyond maxRange (callers then skip scheduling), 2.0 under 50
         * blocks, otherwise 2 × (1 − d/R)^0.6 with a floor of 0.1. Example: R = 3000 and d = 1500
         * gives 0.5^0.6 ≈ 0.66, so 1.32.
         */
        private float calculatePersonalSoundVolume(double distance, float maxRange) {
            if (distance > maxRange) return 0.0f;

            if (distance < 50.0) {
                return 2.0f;
            }

            // Slower falloff for nuke sounds (they should be audible far away)
            double volumeFactor = 1.0 - (distance / maxRange);
            volumeFactor = Math.pow(volumeFactor, 0.6);  // Slower falloff curve

            return (float) Math.max(0.1f, volumeFactor * 2.0);
        }

        /**
         * Order: ease the spawn base toward the ground, spawn the column, the shockwave, the ring
         * and both condensation rings, expire GPU slots, grow the dimensions, recompute heat, then
         * drop dead cloudlets. Growth comes after spawning, so this tick's cloudlets use the
         * previous tick's sizes.
         */
        private void updateVisualSimulation(double tickMultiplier) {
            double s = scale;
            double cs = NukeConfig.getVisualScaling(yieldKT);


            // Initialize lastSpawnY if needed
            if (lastSpawnY == -1) {
                // Starts 3 × cs below the epicenter, the same offset the ground target uses.
                lastSpawnY = position.f_82480_ - 3.0 * cs;
            }

            Minecraft mc = Minecraft.m_91087_();
            // Returning here also skips growth and slot expiry, so the torex stays frozen while no
            // level is loaded.
            if (mc.f_91073_ == null) return;

            // Find ground level
            int spawnTarget = Math.max(mc.f_91073_.m_5452_(Heightmap.Types.WORLD_SURFACE,
                    new BlockPos((int)Math.floor(position.f_82479_), 0, (int)Math.floor(position.f_82481_))).m_123342_() - (int)(3.0 * cs), 1);

            double moveSpeed = 0.5 * cs;
            // Moves at most 0.5 × cs per tick and snaps when close. Example: cs = 2 gives a speed
            // of 1, so a base at 60 with target 64 goes to 61; a base at 63.5 snaps to 64.
            if (Math.abs(spawnTarget - lastSpawnY) < moveSpeed) {
                lastSpawnY = spawnTarget;
            } else {
                lastSpawnY += moveSpeed * Math.signum(spawnTarget - lastSpawnY);
            }

            // Spawn cloudlets throughout lifecycle to maintain smooth animation
            double range = (torusWidth - rollerSize) * 0.25;
            double simSpeed = getSimulationSpeed();

            // Lifecycle spawning
            int toSpawn = (int) Math.ceil(26.25 * simSpeed * simSpeed * Math.pow(cs, 0.7) * tickMultiplier);

            // Early in the blast the squared tick is smaller; later the remaining age takes over.
            // Example with maxAge 1200 and cs 1: at tick 10 it is min(700, 1790) = 700; at tick
            // 100 it is min(10600, 1700) = 1700.
            int lifetime = Math.min(currentTick * currentTick + (int)(600 * cs),
                    (maxAge - currentTick) + (int)(600 * cs));

            for (int i = 0; i < toSpawn; i++) {
                double r = random.m_188500_();

                double stemFraction;
                // Three bands: 45% in [0, 0.4), 25% in [0.3, 0.7) and 30% in [0.7, 1.0). The first
                // two overlap, which thickens 0.3–0.4.
                if (r < 0.45) {
                    stemFraction = random.m_188500_() * 0.4;
                } else if (r < 0.70) {
                    stemFraction = 0.30 + random.m_188500_() * 0.4;
                } else {
                    stemFraction = 0.70 + random.m_188500_() * 0.3;
                }

                // Bottom-most 30% of column: 2/7 chance of wide gaussian spread (fills crater area)
                boolean isBottomSpread = stemFraction < 0.30 && random.m_188500_() < 0.286;

                double gaussX, gaussZ, spreadMult;
                if (isBottomSpread) {
                    // Clamped to ±2 deviations and then doubled, so a bottom-spread cloudlet lands
                    // at most 4 × range from the axis.
                    gaussX = Math.max(-2.0, Math.min(2.0, random.m_188583_()));
                    gaussZ = Math.max(-2.0, Math.min(2.0, random.m_188583_()));
                    spreadMult = 2.0;
                } else {
                    gaussX = random.m_188583_();
                    gaussZ = random.m_188583_();
                    spreadMult = 1.0;
                }

                double x = this.position.f_82479_ + gaussX * range * spreadMult;
                double z = this.position.f_82481_ + gaussZ * range * spreadMult;
                double spawnY = lastSpawnY + stemFraction * this.coreHeight;

                float gentleCs = (float) Math.pow(cs, 0.9);

                // 1 below 0.70, rising linearly to 2.5 at the top. Example: stemFraction 0.85
                // gives 1 + 0.5 × 1.5 = 1.75.
                float topScaleMult = 1.0f + (float) Math.max(0, stemFraction - 0.70) / 0.30f * 1.5f;
                Cloudlet cloud = new Cloudlet(
                        x, spawnY, z,
                        (float)(random.m_188500_() * 2.0 * Math.PI),
                        0,
                        lifetime);
                // The starting size grows with the torex age. Example: tick 100 with cs 1 gives
                // 0.40 + 0.5 = 0.9 before topScaleMult.
                cloud.setScale((0.40f + this.currentTick * 0.005f * gentleCs) * topScaleMult, 1.65f * gentleCs * topScaleMult);
                cloud.setMotion(cs);
                // The type changes after construction but before queueGpuSpawn, so the GPU slot
                // receives the BOTTOM_SPREAD ordinal.
                if (isBottomSpread) cloud.type = TorexType.BOTTOM_SPREAD;
                cloudlets.add(cloud);
                // This may assign no slot (sim not initialized or pool full). The cloudlet stays
                // in the list either way, and the CPU pack path draws it.
                queueGpuSpawn(cloud, this);
            }

            // Shockwave - spawn cloudlets along the MEASURED SURFACE
            int shockDurationTicks = NukeConfig.getShockwaveVisualDurationTicks(yieldKT);
            // Gated by visualTick, so a client that jumped ahead still sees the wave expand from
            // the epicenter.
            if (visualTick < shockDurationTicks) {
                // Calculate radius ONCE for this tick
                double timeSeconds = visualTick / 20.0;
                double currentShockRadius = getCinematicShockwaveRadius(timeSeconds);
                // The next radius is one tick (0.05 s) later, so the difference below is the front
                // speed in blocks per tick.
                double nextShockRadius = getCinematicShockwaveRadius(timeSeconds + 0.05);

                IDhApiLevelWrapper dhLevel = DistantHorizonsCompat.getDhLevel();

                // On the very first tick, bulk-cache the terrain along the entire shockwave expansion path.
                if (visualTick == 1 && dhLevel != null) {
                    double shockMaxRadius = getCinematicShockwaveRadius(shockDurationTicks / 20.0);
                    DhTerrainHeightCache.prefetchShockwavePath(dhLevel, this.position.f_82479_, this.position.f_82481_,
                            shockMaxRadius, 32.0, 32);
                }

                // Tick eviction of cached terrain once per shockwave tick
                DhTerrainHeightCache.tickEviction();

                // Only spawn while the wavefront is still moving
                if (nextShockRadius - currentShockRadius > 0.5 && currentShockRadius > 5.0) {
                    double circumference = 2.0 * Math.PI * currentShockRadius;
                    float gentleCs = (float) Math.pow(cs, 0.7);

                    // About one particle per 3 blocks of circumference, kept within 24–500.
                    // Example: radius 30 at cs 1 gives 62; radius 300 gives 628, capped to 500.
                    int cloudCount = (int)((circumference / 3.0) * Math.pow(cs, 0.5) * tickMultiplier);
                    cloudCount = Math.max(cloudCount, 24);
                    cloudCount = Math.min(cloudCount, 500);

                    double shockSpeed = nextShockRadius - currentShockRadius;
                    // Faster fronts get shorter lives, with a floor of 20. Example: speed 4 gives
                    // 10, raised to 20; speed 1 gives 40; speed 0.6 gives 66.
                    int shockLife = (int) Math.max(20, 40.0 / Math.max(0.1, shockSpeed));

                    double angleStep = (2.0 * Math.PI) / cloudCount;

                    // Cache thresholds — world height never changes, no need to re-query per cloudlet
                    int minWorldHeight = mc.f_91073_.m_141937_();
                    int maxWorldHeight = mc.f_91073_.m_151558_();
                    double epicenterY = this.position.f_82480_;

                    for (int i = 0; i < cloudCount; i++) {
                        double angle = angleStep * i;
                        // Each particle's radius is jittered by ±3% so the ring edge is not a
                        // perfect circle.
                        double radiusVariation = 0.97 + (random.m_188500_() * 0.06);
                        double currentRadius = currentShockRadius * radiusVariation;

                        double x = this.position.f_82479_ + Math.cos(angle) * currentRadius;
                        double z = this.position.f_82481_ + Math.sin(angle) * currentRadius;

                        BlockPos groundPos = mc.f_91073_.m_5452_(Heightmap.Types.WORLD_SURFACE,
                                new BlockPos((int)x, 0, (int)z));
                        double rawY = groundPos.m_123342_();

                        // A height at the world's floor or ceiling is read as "no terrain here",
                        // so another source is used.
                        if (rawY <= minWorldHeight + 1 || rawY >= maxWorldHeight - 1) {
                            // MC chunk not loaded — use DH terrain height if available, else epicenter Y
                            if (dhLevel != null) {
                                float dhY = DhTerrainHeightCache.getGroundY(dhLevel, x, z, Float.NaN);
                                // The particle is dropped for this tick; later ticks spawn new
                                // ones once the cache has data.
                                if (Float.isNaN(dhY)) continue; // no DH data yet — skip until cache warms
                                rawY = dhY;
                            } else {
                                rawY = epicenterY;
                            }
                        }

                        // Sits 1.5 blocks above the ground, with ±0.5 random height.
                        double yPos = rawY + 1.5 + (random.m_188500_() - 0.5);

                        float baseScale = 4.0f * gentleCs;
                        // Grows from 1 at the epicenter to 2 at 500 blocks or more. Example:
                        // radius 250 gives 1.5.
                        float distanceScale = (float) Math.min(2.0, 1.0 + (currentShockRadius / 500.0));
                        float scaleX = baseScale * distanceScale;
                        float scaleY = 2.0f * gentleCs * distanceScale;

                        // SHOCK particles skip the torex-scale transform in getInterpPos and
                        // getScale, so they stay on the measured ground, and setMotion(0.0) gives
                        // them no motion multiplier.
                        Cloudlet shockParticle = new Cloudlet(
                                (float) x, (float) yPos, (float) z,
                                (float) angle, 0, shockLife,
                                TorexType.SHOCK
                        ).setScale(scaleX, scaleY).setMotion(0.0);

                        cloudlets.add(shockParticle);
                        queueGpuSpawn(shockParticle, this);
                    }
                }
            }

            // Example: scale 1 and duration scaling 1 give 130 ticks of ring spawning.
            int ringDurationTicks = (int)(130 * s * NukeConfig.getDurationScaling(yieldKT));
            if (currentTick < ringDurationTicks) {
                // Reassigning lifetime affects only the ring; the column loop has already used the
                // earlier value. Example: 700 with scale 1 and cs 2 gives 1400.
                lifetime = (int)(lifetime * (s * cs));
                int ringCount = (int)(8 * Math.pow(cs, 0.6) * tickMultiplier);
                float gentleCs = (float) Math.pow(cs, 0.9);

                for (int i = 0; i < ringCount; i++) {
                    // Ring cloudlets start on the axis at the top of the core.
                    Cloudlet cloud = new Cloudlet(this.position.f_82479_, this.position.f_82480_ + this.coreHeight,
                            this.position.f_82481_, (float)(random.m_188500_() * 2.0 * Math.PI),
                            0, lifetime, TorexType.RING);
                    cloud.setScale(gentleCs + this.currentTick * 0.0025f*gentleCs, 3.0f*gentleCs);
                    cloudlets.add(cloud);
                    queueGpuSpawn(cloud, this);

                }
            }
            // The lower ring runs from the end of the ring window to 600 × s × duration ticks. The
            // upper ring starts 70 ticks later and ends at the same tick.
            int condensationStart = (int)(130 * s * NukeConfig.getDurationScaling(yieldKT));
            int condensationEnd = (int)(600 * s * NukeConfig.getDurationScaling(yieldKT));

            // Lower condensation ring, spawned just below the top of the core
            if (currentTick > condensationStart && currentTick < condensationEnd) {
                int condensationCount = (int)(10 * Math.pow(cs, 0.6) * tickMultiplier);
                for (int i = 0; i < condensationCount; i++) {
                    // Four stacked layers per spawn. Each layer is rotated one more fixed step and
                    // raised by s × cs.
                    for (int j = 0; j < 4; j++) {
                        float angle = (float)(2.0 * Math.PI * random.m_188500_());
                        // The radial distance is torusWidth plus 5–6 roller sizes, so the lower
                        // ring sits outside the torus.
                        Vec3 vec = new Vec3(this.torusWidth + this.rollerSize * (5+random.m_188500_()), 0, 0);
                        vec = vec.m_82535_((float)(0.06981317007977318 * j));
                        vec = vec.m_82524_(angle);
                        // Lifetime is (40 + tick / 10) × 1.0–1.1 with integer division. Example:
                        // tick 300 gives 70–77 ticks.
                        Cloudlet cloud = new Cloudlet(this.position.f_82479_ + vec.f_82479_,
                                this.position.f_82480_ + this.coreHeight - 5.0 + j*s*cs,
                                this.position.f_82481_ + vec.f_82481_, angle, 0, (int)((40 + (this.currentTick / 10)) * (1.0 + random.m_188500_() * 0.1)), TorexType.CONDENSATION);
                        float gentleCs = (float) Math.pow(cs, 0.8);
                        cloud.setScale(0.125f*gentleCs, 3.0f*gentleCs);
                        cloudlets.add(cloud);
                        queueGpuSpawn(cloud, this);
                    }
                }
            }
            // Upper condensation ring, 25 * cs blocks above the top of the core
            if (currentTick > condensationStart + 70) {
                if (currentTick < condensationEnd) {
                    int condensationCount = (int)(10 * Math.pow(cs, 0.6) * tickMultiplier);
                    for (int i = 0; i < condensationCount; i++) {
                        for (int j = 0; j < 4; j++) {
                            float angle = (float)(2.0 * Math.PI * random.m_188500_());
                            // Tighter than the lower ring: torusWidth plus 3–3.5 roller sizes.
                            Vec3 vec = new Vec3(this.torusWidth + this.rollerSize * (3 + random.m_188500_()*0.5), 0, 0);
                            vec = vec.m_82535_((float)(0.06981317007977318 * j));
                            vec = vec.m_82524_(angle);
                            Cloudlet cloud = new Cloudlet(this.position.f_82479_ + vec.f_82479_,
                                    this.position.f_82480_ + this.coreHeight + 25.0 * cs + j*cs,
                                    this.position.f_82481_ + vec.f_82481_, angle, 0, (int)((40 + (this.currentTick / 10)) * (1.0 + random.m_188500_() * 0.1)), TorexType.CONDENSATION);
                            float gentleCs = (float) Math.pow(cs, 0.8);
                            cloud.setScale(0.125f*gentleCs, 3.0f*gentleCs);
                            cloudlets.add(cloud);
                            queueGpuSpawn(cloud, this);
                        }
                    }
                }
            }


            // Free GPU slots for cloudlets that exceeded their lifetime this tick
            for (Cloudlet c : cloudlets) {
                if (c.gpuSlot >= 0 && (this.currentTick - c.spawnTick) > c.cloudletLife) {
                    c.isDead = true;
                    NukeGpuSimManager.freeSlot(c.gpuSlot);
                    c.gpuSlot = -1;
                }
            }

            // Grow torex dimensions
            coreHeight += 0.3/s*NukeConfig.getHeightScaling(yieldKT);
            torusWidth += 0.1/s*NukeConfig.getBlastScaling(yieldKT);
            // The roller is reset to a fixed 35% of the width and convection sits one roller above
            // the core, so only coreHeight and torusWidth accumulate.
            rollerSize = torusWidth * 0.35;
            convectionHeight = coreHeight + this.rollerSize;

            int maxHeat = (int)(50*cs*cs);
            // Falls linearly from 50 × cs² toward 0 at maxAge, using integer division. Example:
            // maxHeat 50, tick 599, maxAge 1200 gives 29950 / 1200 = 24, so heat is 26.
            this.heat = maxHeat - Math.pow(maxHeat*this.currentTick/this.maxAge,1);

            // Remove dead cloudlets
            cloudlets.removeIf(cloudlet -> cloudlet.isDead);
        }

        /**
         * CINEMATIC SHOCKWAVE RADIUS CALCULATION
         */
        private double getCinematicShockwaveRadius(double timeSeconds) {
            // Three phases: constant initial speed for 1 s, then 9 s of exponential slowdown
            // toward the final speed, then the final speed. Example with initial 100 and final 20:
            // 0.5 s gives 50; 5 s gives 100 + 320 × (1 − e^−1) + 80 ≈ 382; 10 s gives ≈ 566.
            double initialSpeed = NukeConfig.getInitialShockwaveSpeed(yieldKT);
            double finalSpeed = NukeConfig.getShockwaveSpeed(yieldKT);

            if (timeSeconds <= 1.0) {
                return initialSpeed * timeSeconds;
            } else if (timeSeconds <= 10.0) {
                double fastPhaseDistance = initialSpeed * 1.0;
                double decelerationTime = timeSeconds - 1.0;
                double decayConstant = 0.25;
                double decelerationDistance = ((initialSpeed - finalSpeed) / decayConstant) *
                        (1.0 - Math.exp(-decayConstant * decelerationTime)) + (finalSpeed * decelerationTime);
                return fastPhaseDistance + decelerationDistance;
            } else {
                // The value at exactly 10 s, rebuilt so this phase continues from the end of the
                // slowdown without a jump in radius.
                double fastPhaseDistance = initialSpeed * 1.0;
                double maxDecelerationTime = 9.0;
                double decayConstant = 0.25;
                double decelerationDistance = ((initialSpeed - finalSpeed) / decayConstant) *
                        (1.0 - Math.exp(-decayConstant * maxDecelerationTime)) + (finalSpeed * maxDecelerationTime);
                double remainingTime = timeSeconds - 10.0;
                return fastPhaseDistance + decelerationDistance + (remainingTime * finalSpeed);
            }
        }

        public double getSimulationSpeed() {
            // 1 until a third of the growth duration, then linear to 0 at two thirds, then 0.
            // Example: growth 600 gives simSlow 200 and simStop 400, so tick 300 gives 0.5.
            int growthDuration = NukeConfig.getExplosionDurationTicks(yieldKT);
            int simSlow = growthDuration / 3;
            int simStop = growthDuration * 2 / 3;

            int life = currentTick;
            if (life > simStop) {
                return 0.0;
            } else if (life > simSlow) {
                return 1.0 - ((double)(life - simSlow) / (simStop - simSlow));
            }
            return 1.0;
        }

        public double getSaturation() {
            // 1 − f⁴ of the life fraction. Example: half life gives 0.9375.
            double lifeFraction = (double) currentTick / maxAge;
            return 1 - lifeFraction * lifeFraction * lifeFraction * lifeFraction;
        }

        public double getGreying() {
            // 1 until three quarters of the growth duration, then rising linearly to 2 at maxAge.
            // Example: growth 600 (greying at 450) with maxAge 1450 at tick 950 gives 1.5.
            int growthDuration = NukeConfig.getExplosionDurationTicks(yieldKT);
            int greying = growthDuration * 3 / 4;
            if (currentTick > greying) {
                return 1 + (double) (currentTick - greying) / (maxAge - greying);
            }
            return 1;
        }

        public float getAlpha() {
            // Full alpha until 90% of maxAge, then linear to 0. Example: maxAge 1000 at tick 950
            // gives 0.5.
            int fadeOut = maxAge * 9 / 10;
            int life = currentTick;
            if (life > fadeOut) {
                float fac = (float)(life - fadeOut) / (maxAge - fadeOut);
                return 1.0f - fac;
            }
            return 1;
        }

        // Inner class - Cloudlet
        public class Cloudlet {
            public double posX, posY, posZ;
            public int age;
            public int cloudletLife;
            public float angle;
            public boolean isDead = false;
            /**
             * Drawn in the constructor as 0.3–1.0 and sent to the GPU slot.
             */
            float rangeMod = 1f;
            public float colorMod = 1f;
            public Vec3 color;
            public Vec3 prevColor;
            public TorexType type;
            public int fadeGroup; // 0 = fades during growth, 1 = persists
            public int gpuSlot = -1; // GPU SSBO slot index (-1 = no slot)
            public int spawnTick = 0; // torex.currentTick at GPU spawn time — for CPU-side lifetime tracking

            public Cloudlet(double posX, double posY, double posZ, float angle, int age, int cloudletLife) {
                this(posX, posY, posZ, angle, age, cloudletLife, TorexType.STANDARD);
            }

            public Cloudlet(double posX, double posY, double posZ, float angle, int age, int cloudletLife, TorexType type) {
                this.posX = posX;
                this.posY = posY;
                this.posZ = posZ;
                this.age = age;
                this.cloudletLife = cloudletLife;
                this.angle = angle;
                // Three values are drawn in a fixed order from the torex's shared generator, so
                // each new cloudlet shifts the sequence for later spawns.
                rangeMod = 0.3f + random.m_188501_() * 0.7f;
                colorMod = 0.8f + random.m_188501_() * 0.2f;
                this.type = type;
                // 80% fade during growth, 20% persist
                this.fadeGroup = random.m_188500_() < 0.8 ? 0 : 1;
                updateColor();
            }

            /**
             * Brightness falls with distance from the core top divided by heat: col = 2 / max(√(d²
             * / heat), 1). Example: heat 50 and distance 20 give √8 ≈ 2.83, so col ≈ 0.71 and the
             * default colour ≈ (1.41, 1.06, 0.35). Components can exceed 1; renderCpuPack clamps
             * them later.
             */
            private void updateColor() {
                prevColor = this.color;
                // Color falls off with distance from the top of the core, relative to the torex heat
                double exX = position.f_82479_;
                double exY = position.f_82480_ + coreHeight;
                double exZ = position.f_82481_;
                double distX = exX - posX;
                double distY = exY - posY;
                double distZ = exZ - posZ;
                double distSq = distX * distX + distY * distY + distZ * distZ;
                distSq /= heat;
                double dist = Math.sqrt(distSq);
                dist = Math.max(dist, 1);// Keeps col at most 2
                double col = 2.0 / dist;
                if (torexType == 1) { // Green tint
                    this.color = new Vec3(Math.max(col * 1.0, 0.25),
                            Math.max(col * 2.0, 0.25),
                            Math.max(col * 0.5, 0.25));
                } else if (torexType == 2) { // Surreal spectrum of colors
                    // The angle divided by 2π is the hue fraction, so angles in [0, 2π) sweep the
                    // full spectrum.
                    Color hueColor = Color.getHSBColor((this.angle / 2.0f) / (float) Math.PI, 1.0f, 1.0f);
                    if (this.type == TorexType.RING) {
                        this.color = new Vec3(Math.max(col * 1.0, 0.25), Math.max(col * 1.0, 0.25), Math.max(col * 1.0, 0.25));
                    } else {
                        this.color = new Vec3(
                                (double) hueColor.getRed() / 255, (double) hueColor.getGreen() / 255, (double) hueColor.getBlue() / 255);
                    }
                } else {
                    this.color = new Vec3(
                            Math.max(col * 2.0, 0.25),
                            Math.max(col * 1.5, 0.25),
                            Math.max(col * 0.5, 0.25));
                }
            }

            public Vec3 getInterpPos(float interp) {
                // Non-shock positions are scaled about the epicenter by the torex scale. Example:
                // scale 2 turns a cloudlet 10 blocks above into one drawn 20 above.
                float s = scale;
                Vec3 base = new Vec3(posX, posY, posZ);
                if (this.type != TorexType.SHOCK) {
                    // Scale around torex anchor
                    base = new Vec3(
                            ((base.f_82479_ - position.f_82479_) * s) + position.f_82479_,
                            ((base.f_82480_ - position.f_82480_) * s) + position.f_82480_,
                            ((base.f_82481_ - position.f_82481_) * s) + position.f_82481_
                    );
                }
                return base;
            }

            public Vec3 getInterpColor(float interp) {
                if (type == TorexType.CONDENSATION) {
                    return new Vec3(1, 1, 1);
                }
                double greying = getGreying();
                // Ring colour uses greying + 1, so it is at least doubled.
                if (this.type == TorexType.RING) { greying += 1; }
                return new Vec3(this.color.f_82479_ * greying, this.color.f_82480_ * greying, this.color.f_82481_ * greying);
            }

            /**
             * Alpha is the product of three fades: the cloudlet's own life, its fade group, and
             * the torex's last-10% fade.
             */
            public float getAlpha() {
                // Individual cloudlet alpha
                float individualFade = 1.0f - ((float)age / cloudletLife);
                if (type == TorexType.CONDENSATION) { individualFade *= 0.25f; }
                // Torex-level fade (based on torex age)
                int growthDuration = NukeConfig.getExplosionDurationTicks(yieldKT);
                int totalDuration = ClientTorex.this.maxAge;
                int torexAge = ClientTorex.this.currentTick;


                float torexFade = 1.0f;
                if (this.fadeGroup == 0) {
                    // Group 0: Fade between growthDuration and 90% of total
                    int fadeStart = growthDuration;
                    // Example: growth 600 and maxAge 1000 give fadeEnd 900, so tick 750 gives 1 −
                    // 150/300 = 0.5 for group 0.
                    int fadeEnd = (totalDuration * 9) / 10;

                    if (torexAge > fadeEnd) {
                        torexFade = 0.0f;
                    } else if (torexAge > fadeStart) {
                        float fadeDuration = fadeEnd - fadeStart;
                        float fadeProgress = (float)(torexAge - fadeStart) / fadeDuration;
                        torexFade = 1.0f - fadeProgress;
                    }
                } else {
                    // Group 1: Fade between 90% and 100% of total
                    int fadeOut = (totalDuration * 9) / 10;
                    // Group 1 fades over the same window as the torex alpha it is multiplied by,
                    // so the two combine quadratically. Example: halfway through the window gives
                    // 0.25.
                    if (torexAge > fadeOut) {
                        float fac = (float)(torexAge - fadeOut) / (totalDuration - fadeOut);
                        torexFade = 1.0f - fac;
                    }
                }

                return individualFade * torexFade * ClientTorex.this.getAlpha();
            }

            float startingScale = 1f;
            float growingScale = 5f;

            public float getScale() {
                // Grows linearly from startingScale to startingScale + growingScale over the
                // cloudlet life; non-shock types are then multiplied by the torex scale.
                float base = startingScale + ((float)age / cloudletLife) * growingScale;
                if (type != TorexType.SHOCK) base *= scale;
                return base;
            }

            public Cloudlet setScale(float start, float grow) {
                startingScale = start;
                growingScale = grow;
                return this;
            }

            /**
             * Only consumed by queueGpuSpawn, which writes it into the slot data.
             */
            double motionMult = 1;

            public Cloudlet setMotion(double mult) {
                this.motionMult = mult;
                return this;
            }
        }
    }

    /**
     * The ordinal is written into GPU slot data, so reordering these constants changes the values
     * the GPU receives.
     */
    public enum TorexType {
        STANDARD,
        SHOCK,
        RING,
        CONDENSATION,
        BOTTOM_SPREAD
    }

    // Renderer
    public static void startTorex(UUID torexId, Vec3 position, float scale,
                                  int torexType, double yieldKT, int maxAge) {
        // With every index taken the blast is dropped entirely; no map entry is made.
        if (freeTorexIndices.isEmpty()) {
            LOGGER.error("[WMD] Max simultaneous nukes reached ({}), ignoring new nuke spawn.", NukeGpuSimManager.MAX_TOREXES);
            return;
        }
        ClientTorex torex = new ClientTorex(torexId, position, scale, torexType, yieldKT, maxAge);
        // The deque starts at 0..MAX-1, and freed indices are pushed on the front, so the most
        // recently freed index is reused first.
        torex.gpuTorexIdx = freeTorexIndices.poll();
        activeTorexes.put(torexId, torex);
    }

    public static void updateTorex(UUID torexId, int serverTick, Vec3 position) {
        ClientTorex torex = activeTorexes.get(torexId);
        // Updates for ids not in the map are dropped.
        if (torex != null) torex.updateFromServer(serverTick);
    }

    /**
     * Safe to call for unknown ids. Slots are killed on the GPU, not just freed, so the sim stops
     * drawing them at once.
     */
    public static void endTorex(UUID torexId) {
        ClientTorex torex = activeTorexes.remove(torexId);
        if (torex != null) {
            torex.isActive = false;
            for (ClientTorex.Cloudlet c : torex.cloudlets) {
                if (c.gpuSlot >= 0) {
                    NukeGpuSimManager.freeSlotAndKillOnGpu(c.gpuSlot);
                    c.gpuSlot = -1;
                }
            }
            if (torex.gpuTorexIdx >= 0) {
                freeTorexIndices.push(torex.gpuTorexIdx);
                torex.gpuTorexIdx = -1;
            }
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs only in the END phase, so each torex advances once per client tick.
        if (event.phase != TickEvent.Phase.END) return;

        // Process scheduled sounds
        if (!scheduledSounds.isEmpty()) {
            long currentTime = System.currentTimeMillis();
            Iterator<ScheduledSound> soundIterator = scheduledSounds.iterator();

            Minecraft mc = Minecraft.m_91087_();
            while (soundIterator.hasNext()) {
                ScheduledSound scheduled = soundIterator.next();

                // Entries are removed even when no level exists at trigger time, so the sound is
                // dropped rather than retried.
                if (currentTime >= scheduled.triggerTime) {
                    // Play the sound
                    if (mc.f_91073_ != null) {
                        // Every sound triggerClientEffects schedules is non-positional, so these
                        // play on the player.
                        if (scheduled.isPositional) {
                            mc.f_91073_.m_7785_(
                                    scheduled.position.f_82479_, scheduled.position.f_82480_, scheduled.position.f_82481_,
                                    scheduled.sound,
                                    SoundSource.AMBIENT,
                                    scheduled.volume,
                                    scheduled.pitch,
                                    false
                            );
                        } else if (mc.f_91074_ != null) {
                            // Play at player's position for "from above" sounds
                            mc.f_91074_.m_5496_(
                                    scheduled.sound,
                                    scheduled.volume,
                                    scheduled.pitch
                            );
                        }
                    }

                    // Remove from list
                    soundIterator.remove();
                }
            }
        }

        // Returning here also skips NukeFlashRenderer.tick and leaves simDataDirty unset while no
        // torex exists.
        if (activeTorexes.isEmpty()) return;

        Iterator<Map.Entry<UUID, ClientTorex>> iterator = activeTorexes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ClientTorex> entry = iterator.next();
            ClientTorex torex = entry.getValue();
            torex.tick();

            // Release happens in the same pass as the tick that finished the torex, so its slots
            // never outlive it by a frame.
            if (torex.isFinished()) {
                for (ClientTorex.Cloudlet c : torex.cloudlets) {
                    if (c.gpuSlot >= 0) {
                        NukeGpuSimManager.freeSlotAndKillOnGpu(c.gpuSlot);
                        c.gpuSlot = -1;
                    }
                }
                if (torex.gpuTorexIdx >= 0) {
                    freeTorexIndices.push(torex.gpuTorexIdx);
                    torex.gpuTorexIdx = -1;
                }
                // Removal goes through the iterator, because removing from the map directly inside
                // the loop would throw.
                iterator.remove();
            }
        }
        // renderGpu dispatches once per set flag. Several frames per tick dispatch once; two ticks
        // before one frame also dispatch once.
        simDataDirty = true; // flag tick done — next renderGpu call builds buf + dispatches

        NukeFlashRenderer.tick();
    }

    /**
     * Two stages:
     * 1. AFTER_ENTITIES — per-torex pose pass, then flush of the buffered geometry.
     * 2. AFTER_PARTICLES — lazy init of the GPU particle renderer and sim manager.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // Without torexes nothing runs, including the GPU init below, so init waits for the first
        // blast.
        if (activeTorexes.isEmpty()) return;

        RenderLevelStageEvent.Stage stage = event.getStage();

        if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            renderFrameCount++;
            Camera camera = event.getCamera();
            PoseStack poseStack = event.getPoseStack();
            MultiBufferSource.BufferSource bufferSource =
                    Minecraft.m_91087_().m_91269_().m_110104_();
            float partialTicks = event.getPartialTick();

            for (ClientTorex torex : activeTorexes.values()) {
                if (torex.isActive) {
                    renderTorex(torex, camera, poseStack, bufferSource, partialTicks);
                }
            }

            // Flush the buffered geometry
            bufferSource.m_109911_();

            return;
        }

        // Any other stage is ignored; only AFTER_ENTITIES and AFTER_PARTICLES do work.
        if (stage != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        // Both inits run at most once (guarded by isInitialized()).
        if (!NukeGpuParticleRenderer.isInitialized()) NukeGpuParticleRenderer.init();
        if (!NukeGpuSimManager.isInitialized()) NukeGpuSimManager.init();

    }

    /**
     * Runs all WMD GPU work for the frame.
     *
     * Fully self-contained: saves and restores every piece of GL state it
     * touches, so callers do NOT need to manage GL state externally.
     */
    public static void renderGpu(PoseStack poseStack, Camera camera,
                                 Matrix4f projectionMatrix, float partialTicks) {
        // Save all GL state this method touches.
        int     savedFbo        = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        int     savedProgram    = GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int     savedVao        = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int     savedActiveTex  = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
        boolean savedDepth      = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean savedCull       = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean savedBlend      = GL11.glIsEnabled(GL11.GL_BLEND);
        int     savedBlendEq    = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
        int     savedBlendSrcRGB = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int     savedBlendDstRGB = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int     savedBlendSrcA   = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int     savedBlendDstA   = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        int     savedDepthFunc   = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);

        boolean savedDepthClamp = GL11.glIsEnabled(GL32.GL_DEPTH_CLAMP);
        int[] savedViewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, savedViewport);
        // Save all bound textures (units 0-4) so WMD binds don't bleed into
        // later draw calls.
        int[] savedTex2D      = new int[5];
        int[] savedTex2DArray = new int[5];
        for (int i = 0; i < 5; i++) {
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
            savedTex2D[i]      = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            savedTex2DArray[i] = GL11.glGetInteger(GL30.GL_TEXTURE_BINDING_2D_ARRAY);
        }
        // Reset to unit 0 so the saving loop's last selection does not leak into WMD's texture
        // binds.
        GL13.glActiveTexture(GL13.GL_TEXTURE0);

        try {
            // Model-view rotation only: strip the translation column
            org.joml.Matrix4f modelView = new org.joml.Matrix4f(poseStack.m_85850_().m_252922_()).m30(0).m31(0).m32(0);
            // Skip the whole particle pipeline for an isolated stress test.
            if (NukeGpuStressTest.isEnabled()) {
                if (!NukeGpuStressTest.isInitialized()) NukeGpuStressTest.init();
                NukeGpuParticleRenderer.beginFrame();
                NukeGpuStressTest.render(modelView, projectionMatrix, partialTicks);
                NukeGpuParticleRenderer.endFrame();
                return;
            }

            NukeFlashRenderer.captureFrameData(camera, modelView, projectionMatrix);

            // Debug overlay pass
            NukeGpuParticleRenderer.renderDebugOverlays();

            // Cache active torex list (filtered view of the main map) for the pack/spawn passes.
            torexRenderOrder.clear();
            if (!activeTorexes.isEmpty()) {
                for (ClientTorex t : activeTorexes.values()) {
                    if (t.isActive) torexRenderOrder.add(t);
                }
            }

            // === GPU SIMULATION + PACK + DRAW ===
            NukeGpuParticleRenderer.beginFrame();
            if (!torexRenderOrder.isEmpty()) {
                Vec3 cameraPos = camera.m_90583_();
                if (NukeGpuSimManager.isInitialized()) {
                    // Ties the GPU sim rate to client ticks instead of the frame rate.
                    if (simDataDirty) {
                        buildTorexBufAndDispatchTick(); // drain staging + GPU tick
                        simDataDirty = false;
                    }
                    // When volumetrics are enabled only the frame matrices are cached here.
                    // When disabled, pack and draw immediately.
                    if (ClientConfig.VOLUMETRIC_ENABLED.get() && NukeVolumetricRenderer.isInitialized()) {
                        NukeGpuParticleRenderer.cacheFrameMatrices(modelView, projectionMatrix);
                    } else {
                        NukeGpuSimManager.packAndDraw(cameraPos, partialTicks, modelView, projectionMatrix);
                    }
                } else {
                    // GPU sim not yet initialized (init runs on AFTER_PARTICLES)
                    renderCpuPack(cameraPos, partialTicks, modelView, projectionMatrix);
                }
            }
            NukeGpuParticleRenderer.endFrame();

        } finally {
            // Restore ALL state - raw GL calls (no Blaze3D state-shard desync).
            GL14.glBlendEquation(savedBlendEq);
            GL14.glBlendFuncSeparate(savedBlendSrcRGB, savedBlendDstRGB, savedBlendSrcA, savedBlendDstA);
            if (savedBlend) GL11.glEnable(GL11.GL_BLEND); else GL11.glDisable(GL11.GL_BLEND);
            if (savedDepth) GL11.glEnable(GL11.GL_DEPTH_TEST); else GL11.glDisable(GL11.GL_DEPTH_TEST);
            if (savedCull) GL11.glEnable(GL11.GL_CULL_FACE); else GL11.glDisable(GL11.GL_CULL_FACE);
            if (savedDepthClamp) GL11.glEnable(GL32.GL_DEPTH_CLAMP); else GL11.glDisable(GL32.GL_DEPTH_CLAMP);
            // The depth mask is forced on, not restored from saved state.
            GL11.glDepthMask(true);
            GL11.glDepthFunc(savedDepthFunc);
            GL11.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, savedFbo);
            GL20.glUseProgram(savedProgram);
            GL30.glBindVertexArray(savedVao);
            // Restore textures on units 0-4
            for (int i = 4; i >= 0; i--) {
                GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, savedTex2D[i]);
                GL11.glBindTexture(GL30.GL_TEXTURE_2D_ARRAY, savedTex2DArray[i]);
            }
            GL13.glActiveTexture(savedActiveTex); // restore exact previous active unit
            // SSBO bindings 0–3 are cleared to 0, not restored.
            for (int i = 0; i < 4; i++)
                GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, i, 0);
        }
    }

    /**
     * Holds every GPU torex index not in use; startTorex polls from it and both release paths push
     * back.
     */
    private static final ArrayDeque<Integer> freeTorexIndices =
            new ArrayDeque<>(IntStream.range(0, NukeGpuSimManager.MAX_TOREXES).boxed().collect(Collectors.toList()));
    private static final List<ClientTorex> torexRenderOrder = new ArrayList<>();
    private static ByteBuffer gpuBuf = null;    // used by renderCpuPack only
    private static int gpuBufCap    = 0;
    private static ByteBuffer simBuf = null;
    private static int simBufCap    = 0;
    private static ByteBuffer simTorexBuf = null; // MAX_TOREXES * 80 bytes
    private static boolean simDataDirty = false; // set after each client tick, cleared after dispatch

    /**
     * Writes one record per active torex at its own index, zeroes all other indices, then drains
     * queued slot inits and runs one GPU tick.
     */
    private static void buildTorexBufAndDispatchTick() {
        if (torexRenderOrder.isEmpty()) return;

        int fullSize = NukeGpuSimManager.MAX_TOREXES * NukeGpuSimManager.TOREX_STRIDE;
        // Allocated once at full capacity and reused each dispatch.
        if (simTorexBuf == null || simTorexBuf.capacity() < fullSize) {
            simTorexBuf = BufferUtils.createByteBuffer(fullSize);
        }
        simTorexBuf.clear();
        // Zero fill, so records of indices that have no torex hold only zeros for the GPU.
        for (int i = 0; i < fullSize; i++) simTorexBuf.put((byte) 0);
        simTorexBuf.clear();
        // Wind is read once and written into every torex record for this tick.
        Vec3 windDir = WorldWind.getWindDirection();
        float windStr = (float) WorldWind.getWindStrength();

        for (ClientTorex torex : torexRenderOrder) {
            if (torex.gpuTorexIdx < 0) continue;
            int growthDuration = NukeConfig.getExplosionDurationTicks(torex.yieldKT);
            float cs = (float) NukeConfig.getVisualScaling(torex.yieldKT);
            // A torex's record offset is its gpuTorexIdx × 80, so the index taken from
            // freeTorexIndices decides where its data lives. For example, index 3 starts at byte 240.
            simTorexBuf.position(torex.gpuTorexIdx * NukeGpuSimManager.TOREX_STRIDE);
            // Record layout: 15 floats (position, scale, core, torus, roller, convection, heat,
            // sim speed, cs, wind xyz, wind strength), then 5 ints (tick, maxAge, growth duration,
            // type, padding). That is 20 × 4 = 80 bytes.
            simTorexBuf.putFloat((float) torex.position.f_82479_);
            simTorexBuf.putFloat((float) torex.position.f_82480_);
            simTorexBuf.putFloat((float) torex.position.f_82481_);
            simTorexBuf.putFloat(torex.scale);
            simTorexBuf.putFloat((float) torex.coreHeight);
            simTorexBuf.putFloat((float) torex.torusWidth);
            simTorexBuf.putFloat((float) torex.rollerSize);
            simTorexBuf.putFloat((float) torex.convectionHeight);
            simTorexBuf.putFloat((float) torex.heat);
            simTorexBuf.putFloat((float) torex.getSimulationSpeed());
            simTorexBuf.putFloat(cs);
            simTorexBuf.putFloat((float) windDir.f_82479_);
            simTorexBuf.putFloat((float) windDir.f_82480_);
            simTorexBuf.putFloat((float) windDir.f_82481_);
            simTorexBuf.putFloat(windStr);
            simTorexBuf.putInt(torex.currentTick);
            simTorexBuf.putInt(torex.maxAge);
            simTorexBuf.putInt(growthDuration);
            simTorexBuf.putInt(torex.torexType);
            simTorexBuf.putInt(0); // padding
        }

        // Position and limit cover the whole buffer, so all MAX_TOREXES records are passed, not
        // just active ones.
        simTorexBuf.position(0);
        simTorexBuf.limit(fullSize);
        NukeGpuSimManager.drainStagingAndTick(simTorexBuf, NukeGpuSimManager.MAX_TOREXES);
    }

    /**
     * Queues a GPU slot-init entry for a newly created cloudlet.
     */
    private static void queueGpuSpawn(ClientTorex.Cloudlet c, ClientTorex torex) {
        // Each early return leaves gpuSlot at -1, so the tick loop's expiry pass skips the
        // cloudlet.
        if (!NukeGpuSimManager.isInitialized()) return;
        int torexIdx = torex.gpuTorexIdx;
        if (torexIdx < 0) return;
        int slot = NukeGpuSimManager.allocateSlot();
        if (slot < 0) return; // GPU pool full
        c.gpuSlot = slot;
        // The CPU expiry check in updateVisualSimulation compares against this tick.
        c.spawnTick = torex.currentTick;
        // Slot init data: 28 × int32
        int[] data = new int[28];
        // Floats are stored as raw bits so they fit in the int array. Position appears twice (0–2
        // and 4–6), indices 8–10 and 12–14 hold 0.25, and 24–27 stay 0.
        data[0]  = Float.floatToRawIntBits((float) c.posX);
        data[1]  = Float.floatToRawIntBits((float) c.posY);
        data[2]  = Float.floatToRawIntBits((float) c.posZ);
        data[3]  = Float.floatToRawIntBits((float) c.motionMult);
        data[4]  = Float.floatToRawIntBits((float) c.posX);
        data[5]  = Float.floatToRawIntBits((float) c.posY);
        data[6]  = Float.floatToRawIntBits((float) c.posZ);
        data[7]  = Float.floatToRawIntBits(c.angle);
        data[8]  = Float.floatToRawIntBits(0.25f);
        data[9]  = Float.floatToRawIntBits(0.25f);
        data[10] = Float.floatToRawIntBits(0.25f);
        data[11] = c.type.ordinal();
        data[12] = Float.floatToRawIntBits(0.25f);
        data[13] = Float.floatToRawIntBits(0.25f);
        data[14] = Float.floatToRawIntBits(0.25f);
        data[15] = Float.floatToRawIntBits(c.rangeMod);
        data[16] = Float.floatToRawIntBits(c.colorMod);
        data[17] = c.fadeGroup;
        data[18] = 1; // active = 1
        data[19] = Float.floatToRawIntBits(c.startingScale);
        data[20] = Float.floatToRawIntBits(c.growingScale);
        data[21] = 0; // age = 0
        data[22] = c.cloudletLife;
        data[23] = torexIdx;
        NukeGpuSimManager.queueSlotInit(slot, data);
    }

    /**
     * CPU-packed draw path, used while the GPU sim manager is not initialized.
     * Iterates all cloudlets of the cached {@code torexRenderOrder} and fills gpuBuf.
     * GL state is saved and restored by the caller (renderGpu).
     */
    private static void renderCpuPack(Vec3 cameraPos, float partialTicks, Matrix4f modelView, Matrix4f projectionMatrix) {
        // Counts first so the buffer can be sized before any writes.
        int totalLive = 0;
        for (ClientTorex torex : torexRenderOrder) {
            for (ClientTorex.Cloudlet c : torex.cloudlets) {
                if (!c.isDead) totalLive++;
            }
        }
        if (totalLive == 0) return;

        int needed = totalLive * NukeGpuParticleRenderer.PARTICLE_STRIDE;
        // The buffer only grows. Example: 1000 live cloudlets allocate room for 2000; it is
        // reallocated only past that.
        if (gpuBuf == null || gpuBufCap < needed) {
            // Allocate 2x headroom so mid-animation growth doesn't thrash the allocator
            gpuBuf = BufferUtils.createByteBuffer(needed * 2);
            gpuBufCap = needed * 2;
        }
        // clear() resets position and limit, so records are written from the start again.
        gpuBuf.clear();

        for (ClientTorex torex : torexRenderOrder) {
            for (ClientTorex.Cloudlet c : torex.cloudlets) {
                if (c.isDead) continue;

                // Each cloudlet writes 12 four-byte values: position relative to the camera, size,
                // the position again, packed colour, then four zeros.
                Vec3 pos = c.getInterpPos(partialTicks);
                gpuBuf.putFloat((float)(pos.f_82479_ - cameraPos.f_82479_));
                gpuBuf.putFloat((float)(pos.f_82480_ - cameraPos.f_82480_));
                gpuBuf.putFloat((float)(pos.f_82481_ - cameraPos.f_82481_));
                // The drawn size is 4 × getScale.
                gpuBuf.putFloat(c.getScale() * 4.0f);
                // Second copy of the camera-relative position
                gpuBuf.putFloat((float)(pos.f_82479_ - cameraPos.f_82479_));
                gpuBuf.putFloat((float)(pos.f_82480_ - cameraPos.f_82480_));
                gpuBuf.putFloat((float)(pos.f_82481_ - cameraPos.f_82481_));

                int packed;
                // Shock particles are grey, dimming from 1.0 to 0.7 over their life, with alpha
                // scaled by 0.8.
                if (c.type == TorexType.SHOCK) {
                    float ageRatio = (float) c.age / c.cloudletLife;
                    float intensity = 1.0f - ageRatio * 0.3f;
                    float alpha = Mth.m_14036_(c.getAlpha() * 0.8f, 0.0f, 1.0f);
                    packed = NukeGpuParticleRenderer.packColor(
                            (int)(intensity * 255),
                            (int)(intensity * 255),
                            (int)(intensity * 255),
                            (int)(alpha * 255)
                    );
                } else {
                    Vec3 col = c.getInterpColor(partialTicks);
                    // Condensation uses a fixed 0.9 on its white colour; other types use 0.75 ×
                    // colorMod. Channels are clamped to 0–1 after this scaling.
                    float brightness = c.type == TorexType.CONDENSATION ? 0.9f : 0.75f * c.colorMod;
                    float alpha = Mth.m_14036_(c.getAlpha(), 0.0f, 1.0f);
                    float r = Mth.m_14036_((float) col.f_82479_ * brightness, 0.0f, 1.0f);
                    float g = Mth.m_14036_((float) col.f_82480_ * brightness, 0.0f, 1.0f);
                    float b = Mth.m_14036_((float) col.f_82481_ * brightness, 0.0f, 1.0f);
                    packed = NukeGpuParticleRenderer.packColor(
                            (int)(r * 255), (int)(g * 255), (int)(b * 255), (int)(alpha * 255));
                }

                gpuBuf.putInt(packed);
                // Trailing fields, zeroed
                gpuBuf.putFloat(0.0f);
                gpuBuf.putFloat(0.0f);
                gpuBuf.putFloat(0.0f);
                gpuBuf.putFloat(0.0f);
            }
        }
        // flip sets the limit to the bytes written, so the renderer reads exactly totalLive
        // records.
        gpuBuf.flip();
        // The camera offset is passed as zero because positions were already made camera-relative
        // above.
        NukeGpuParticleRenderer.render(gpuBuf, totalLive, modelView, projectionMatrix, 0f, 0f, 0f, partialTicks);
    }

    // -- Debug HUD --
    // Nukes Active: N / 32  — active ClientTorex objects
    // Nuke Particles: N     — live cloudlets across all active torexes
    // FPS: N.N              — smoothed rendering FPS
    private static long lastFrameTime = System.nanoTime();
    private static double currentFps = 60.0;
    private static final double FPS_SMOOTHING = 0.9;

    @SubscribeEvent
    public static void onRenderHud(RenderGuiOverlayEvent.Post event) {
        if (!ClientConfig.SHOW_DEBUG_OVERLAY.get()) return;
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        if (activeTorexes.isEmpty()) return;

        long currentTime = System.nanoTime();
        long deltaTime = currentTime - lastFrameTime;
        lastFrameTime = currentTime;
        double instantFps = 1_000_000_000.0 / deltaTime;
        // Exponential moving average. Example: 60 smoothed with an instant 30 gives 57.
        currentFps = (currentFps * FPS_SMOOTHING) + (instantFps * (1.0 - FPS_SMOOTHING));

        int total = 0;
        for (ClientTorex torex : activeTorexes.values()) {
            for (ClientTorex.Cloudlet c : torex.cloudlets) {
                if (!c.isDead) total++;
            }
        }

        // Show during active nuclear events.
        if (total == 0) return;

        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics guiGraphics = event.getGuiGraphics();

        int nukeCount = activeTorexes.size();
        // Each line is right-aligned 4 px from the screen edge, with rows 10 px apart starting at
        // y = 4.
        int screenW = mc.m_91268_().m_85445_();

        // Top Right Info
        String nukeText = "Nukes Active: " + nukeCount + " / 32";
        guiGraphics.m_280488_(mc.f_91062_, nukeText,
                screenW - mc.f_91062_.m_92895_(nukeText) - 4, 4, 0xFFFF00);

        String particleText = "Nuke Particles: " + total;
        guiGraphics.m_280488_(mc.f_91062_, particleText,
                screenW - mc.f_91062_.m_92895_(particleText) - 4, 14, 0xFFFF00);

        String fpsText = String.format("FPS: %.1f", currentFps);
        guiGraphics.m_280488_(mc.f_91062_, fpsText,
                screenW - mc.f_91062_.m_92895_(fpsText) - 4, 24, 0xFFFF00);
    }

    // -- Core Torex Rendering --
    private static void renderTorex(ClientTorex torex, Camera camera, PoseStack poseStack,
                                    MultiBufferSource buffer, float partialTicks) {
        // A balanced push and pop leave the shared PoseStack as it was for later renderers.
        poseStack.m_85836_();
        Vec3 cameraPos = camera.m_90583_();
        poseStack.m_85837_(
                torex.position.f_82479_ - cameraPos.f_82479_,
                torex.position.f_82480_ - cameraPos.f_82480_,
                torex.position.f_82481_ - cameraPos.f_82481_
        );

        poseStack.m_85849_();
    }

    // -- Helper methods --
    public static int getActiveTorexCount() {
        return activeTorexes.size();
    }

    public static void clearAllTorexes() {
        // Each torex gives back its particle slots and torex index, as an end packet would.
        new ArrayList<>(activeTorexes.keySet()).forEach(ClientNukeTorexRenderer::endTorex);
        activeTorexes.clear();
        DhTerrainHeightCache.invalidate(); // drop cached terrain heights
    }
}

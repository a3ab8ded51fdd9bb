/*
 * Schedules nuclear detonations and fires them on the server tick. A raycast launch picks a random
 * point above the target, traces a straight line down to the first block hit, sends nearby players
 * a trajectory packet, and queues the detonation for the tick when the flight ends. All queued
 * detonations, whether from a launch or from one of the two schedule methods, share a single
 * static map keyed by a random UUID. onServerTick drains that map at the end of each server tick
 * and hands each due entry to NukeTorexManager.createExplosion.
 */
package com.selmerix.wmd.entity;

import com.selmerix.wmd.network.NetworkHandler;
import com.selmerix.wmd.network.NukeTrajectoryPacket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber
public class NukeRaycastManager {

    /**
     * Pending detonations keyed by a fresh random UUID, so repeated launches at the same spot
     * never overwrite each other; entries leave only when fired or on clearAllRaycasts.
     */
    private static final Map<UUID, DelayedExplosion> delayedExplosions = new HashMap<>();

    /**
     * Launch geometry: the start point is 200 blocks above the target and up to 100 blocks away
     * horizontally. MOVEMENT_SPEED is in blocks per tick.
     */
    private static final double LAUNCH_HEIGHT = 200.0;
    private static final double LAUNCH_RADIUS = 100.0;
    private static final double MOVEMENT_SPEED = 4.5;

    /**
     * Immutable record of one queued detonation; explosionTick is an absolute server tick count,
     * not a delay.
     */
    public static class DelayedExplosion {
        public final ServerLevel level;
        public final Vec3 explosionPos;
        public final float scale;
        public final int torexType;
        public final double yieldKT;
        public final int explosionTick;

        public DelayedExplosion(ServerLevel level, Vec3 explosionPos, float scale, int torexType, double yieldKT, int explosionTick) {
            this.level = level;
            this.explosionPos = explosionPos;
            this.scale = scale;
            this.torexType = torexType;
            this.yieldKT = yieldKT;
            this.explosionTick = explosionTick;
        }
    }

    public static void launchRaycastNuke(ServerLevel level, Vec3 originalTarget, float scale, int torexType, double yieldKT) {
        RandomSource random = level.getRandom();
        // A uniform angle plus a uniform radius in [0, 100) places launch points more densely near
        // the target than a uniform-area spread would.
        double circleAngle = random.nextDouble() * 2.0 * Math.PI;
        double radius = random.nextDouble() * LAUNCH_RADIUS;

        double launchX = originalTarget.x + Math.cos(circleAngle) * radius;
        double launchZ = originalTarget.z + Math.sin(circleAngle) * radius;
        double launchY = originalTarget.y + LAUNCH_HEIGHT;

        Vec3 launchPoint = new Vec3(launchX, launchY, launchZ);

        // The heightmap lookup uses only the floored X/Z of the target, so the requested Y is
        // replaced by the surface height of that column; half a block is then added to aim at the
        // block centre height.
        BlockPos targetGroundPos = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, new BlockPos((int) Math.floor(originalTarget.x), 0, (int) Math.floor(originalTarget.z)));
        Vec3 groundTarget = new Vec3(originalTarget.x, targetGroundPos.getY() + 0.5, originalTarget.z);

        // Tracing from the launch point toward the surface point lets any block in between, such
        // as a cliff or a building, become the actual impact point; with no hit the surface point
        // is used.
        ClipContext clipContext = new ClipContext(launchPoint, groundTarget, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, null);
        BlockHitResult hitResult = level.clip(clipContext);

        Vec3 finalTarget = (hitResult.getType() == HitResult.Type.BLOCK) ? hitResult.getLocation() : groundTarget;

        Vec3 rayDirection = finalTarget.subtract(launchPoint);
        double distance = rayDirection.length();
        rayDirection = rayDirection.normalize();

        // Yaw is atan2(x, z) shifted by pi, and pitch is the angle below horizontal, which is
        // negative for a descending ray; both are sent to clients for orientation.
        float yaw = (float) Math.atan2(rayDirection.x, rayDirection.z) + (float) Math.PI;
        double horizontalDistance = Math.sqrt(rayDirection.x * rayDirection.x + rayDirection.z * rayDirection.z);
        float pitch = (float) Math.atan2(rayDirection.y, horizontalDistance);

        // Distance divided by 4.5 blocks per tick gives ticks, and dividing by 20 gives seconds.
        // For example, 200 blocks gives 44.4 ticks, or about 2.22 s; the tick is then recomputed
        // below as (int)(2.22 * 20) = 44, truncating the fraction.
        double flightTimeSeconds = (distance / MOVEMENT_SPEED) / 20.0;
        UUID nukeId = UUID.randomUUID();

        NukeTrajectoryPacket packet = new NukeTrajectoryPacket(nukeId, launchPoint, finalTarget, yaw, pitch, (float) flightTimeSeconds, scale, yieldKT);
        
        // Send packet only to players in range
        for (ServerPlayer player : level.players()) {
            double distSqToLaunch = player.distanceToSqr(launchPoint);
            double distSqToTarget = player.distanceToSqr(finalTarget);
            double sendRadiusSq = 800.0 * 800.0; // 800 block radius
            if (distSqToLaunch < sendRadiusSq || distSqToTarget < sendRadiusSq) {
                 NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
            }
        }

        int explosionTick = level.getServer().getTickCount() + (int) (flightTimeSeconds * 20.0);
        // The explosion is queued under the same id that was sent in the packet.
        delayedExplosions.put(nukeId, new DelayedExplosion(level, finalTarget, scale, torexType, yieldKT, explosionTick));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Running only in the END phase makes each entry be checked once per server tick, and the
        // empty check skips the iterator entirely when nothing is pending.
        if (event.phase != TickEvent.Phase.END || delayedExplosions.isEmpty()) return;

        int currentTick = event.getServer().getTickCount();
        Iterator<Map.Entry<UUID, DelayedExplosion>> iterator = delayedExplosions.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, DelayedExplosion> entry = iterator.next();
            DelayedExplosion explosion = entry.getValue();

            // Using >= means an entry whose tick has already passed still fires on the next check.
            if (currentTick >= explosion.explosionTick) {
                NukeTorexManager.createExplosion(
                        explosion.level, explosion.explosionPos.x, explosion.explosionPos.y, explosion.explosionPos.z,
                        explosion.scale, explosion.torexType, explosion.yieldKT
                );
                // Removal through the iterator avoids a ConcurrentModificationException while
                // walking the map.
                iterator.remove();
            }
        }
    }

    /**
     * Uses the current tick as the target, so the next END-phase tick pass fires it, which may be
     * within the same tick if called before that phase.
     */
    public static void scheduleDirectExplosion(ServerLevel level, Vec3 pos, float scale, int torexType, double yieldKT) {
        int currentTick = level.getServer().getTickCount();
        UUID explosionId = UUID.randomUUID();
        delayedExplosions.put(explosionId, new DelayedExplosion(level, pos, scale, torexType, yieldKT, currentTick));
    }

    public static void scheduleDelayedExplosion(ServerLevel level, Vec3 pos, float scale, int torexType, double yieldKT, int delayTicks) {
        // The delay is clamped to at least one tick, so 0 or negative values still fire one tick
        // later rather than immediately.
        int futureTick = level.getServer().getTickCount() + Math.max(1, delayTicks);
        UUID explosionId = UUID.randomUUID();
        delayedExplosions.put(explosionId, new DelayedExplosion(level, pos, scale, torexType, yieldKT, futureTick));
    }

    /**
     * Counts every pending entry, including those queued by the two schedule methods, not only
     * raycast launches.
     */
    public static int getActiveRaycastCount() {
        return delayedExplosions.size();
    }

    /**
     * Discards all pending detonations without firing them and without sending any packet.
     */
    public static void clearAllRaycasts() {
        delayedExplosions.clear();
    }
}

/*
 * Tracks live nuclear explosion visuals ("torexes") on the server and keeps nearby clients in sync
 * with them. createExplosion registers a torex, sends a start packet to players within 4000
 * blocks, and, depending on the server config, starts fallout and terrain destruction.
 * onServerTick then advances every torex one tick, broadcasts its tick every 10 ticks, and sends
 * an end packet and removes it once it reaches its config-derived lifetime. Players who log in
 * mid-explosion get a catch-up start packet through onPlayerJoin. The set of players in range is
 * cached per torex and refreshed at most every 40 game ticks.
 */
package com.selmerix.wmd.entity;

import com.selmerix.wmd.config.NukeConfig;
import com.selmerix.wmd.config.ServerConfig;
import com.selmerix.wmd.network.NetworkHandler;
import com.selmerix.wmd.network.NukeTorexEndPacket;
import com.selmerix.wmd.network.NukeTorexStartPacket;
import com.selmerix.wmd.network.NukeTorexUpdatePacket;
import com.selmerix.wmd.radiation.FalloutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber
public class NukeTorexManager {

    private static final Logger LOGGER = LogManager.getLogger("NukeTorexManager");
    /**
     * Live torexes keyed by their random id; the same id is carried in start, update and end
     * packets so clients can match them up.
     */
    private static final Map<UUID, ActiveTorex> activeTorexes = new HashMap<>();
    private static final int UPDATE_INTERVAL = 10;
    private static final double VISUAL_RANGE = 4000.0;
    /**
     * Server-side state of one explosion: fixed parameters, a tick counter advanced by
     * onServerTick, and a throttled cache of nearby player ids.
     */
    public static class ActiveTorex {
        public final UUID torexId;
        public final ServerLevel level;
        public final Vec3 position;
        public final float scale;
        public final int torexType;
        public final double yieldKT;
        /**
         * Lifetime in ticks taken from NukeConfig for this yield; the torex ends when currentTick
         * reaches it.
         */
        public final int maxAge;
        /**
         * Wall-clock start time, read only by getDebugInfo for the elapsed seconds display.
         */
        public final long startTime;
        public int currentTick;
        public Set<UUID> playersInRange;
        public int lastRangeCheck;

        public ActiveTorex(UUID torexId, ServerLevel level, Vec3 position, float scale, int torexType, double yieldKT) {
            this.torexId = torexId;
            this.level = level;
            this.position = position;
            this.scale = scale;
            this.torexType = torexType;
            this.yieldKT = yieldKT;
            this.maxAge = NukeConfig.getTotalDurationTicks(yieldKT);
            this.startTime = System.currentTimeMillis();
            this.currentTick = 0;
            this.playersInRange = new HashSet<>();
            this.lastRangeCheck = Integer.MIN_VALUE; // never checked, so the first call looks
        }

        public boolean isFinished() {
            return currentTick >= maxAge;
        }

        public void updatePlayersInRange() {
            // The refresh is throttled to once per 40 game ticks; between refreshes the cached set
            // reflects positions at the last scan.
            if (level.getGameTime() - lastRangeCheck < 40) return;

            playersInRange.clear();
            for (ServerPlayer player : level.players()) {
                double distanceSq = player.distanceToSqr(position);
                // The squared comparison avoids a square root: 4000 squared is 16,000,000.
                if (distanceSq <= VISUAL_RANGE * VISUAL_RANGE) {
                    playersInRange.add(player.getUUID());
                }
            }
            lastRangeCheck = (int) level.getGameTime();
        }

        public List<ServerPlayer> getPlayersInRange() {
            updatePlayersInRange();
            List<ServerPlayer> players = new ArrayList<>();
            for (UUID playerId : playersInRange) {
                // Ids are resolved through the server player list, so players who have logged out
                // since the last scan are dropped here.
                ServerPlayer player = level.getServer().getPlayerList().getPlayer(playerId);
                if (player != null) {
                    players.add(player);
                }
            }
            return players;
        }
    }

    public static void createExplosion(ServerLevel level, double x, double y, double z, float scale, int torexType, double yieldKT) {
        Vec3 position = new Vec3(x, y, z);
        UUID torexId = UUID.randomUUID();

        ActiveTorex torex = new ActiveTorex(torexId, level, position, scale, torexType, yieldKT);
        // The torex is registered before any packets are sent, so it is ticked and updated from
        // the next server tick on.
        activeTorexes.put(torexId, torex);

        List<ServerPlayer> playersInRange = torex.getPlayersInRange();
        if (!playersInRange.isEmpty()) {
            NukeTorexStartPacket startPacket = new NukeTorexStartPacket(torexId, position, scale, torexType, yieldKT, torex.maxAge);
            for (ServerPlayer player : playersInRange) {
                NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), startPacket);
            }
        }

        if (ServerConfig.ENABLE_FALLOUT.get()) {
            FalloutManager.createFalloutZone(level, position, yieldKT);
        }
        if (ServerConfig.ENABLE_DESTRUCTION.get()) {
        // The crater radius is the visual scale times the yield-based scaling; for example, scale
        // 2.0 and scaling 1.5 give 3.0.
        float blastRadius = scale * (float) NukeConfig.getBlastScaling(yieldKT);
        NukeCraterManager.triggerExplosionDestruction(level, x, y, z, blastRadius, yieldKT);
        }

        LOGGER.info("Torex {} started at {} ({} players in range)", torexId, position, playersInRange.size());
    }

    /**
     * Runs on login (onPlayerLoggedIn). It uses live distance and does not add the
     * player to playersInRange, so periodic updates reach them only after the next refresh.
     */
    public static void onPlayerJoin(ServerPlayer player) {
        for (ActiveTorex torex : activeTorexes.values()) {
            double distanceSq = player.distanceToSqr(torex.position);
            // A player counts only when the level is the same object as the torex's level and the
            // player is within the visual range.
            if (player.m_9236_() == torex.level && distanceSq <= VISUAL_RANGE * VISUAL_RANGE) {
                NukeTorexStartPacket startPacket = new NukeTorexStartPacket(torex.torexId, torex.position, torex.scale, torex.torexType, torex.yieldKT, torex.maxAge);
                NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), startPacket);
                
                // An update packet follows only after the first 20 ticks, so a player joining
                // during the first second gets just the start packet.
                if (torex.currentTick > 20) {
                    NukeTorexUpdatePacket updatePacket = new NukeTorexUpdatePacket(torex.torexId, torex.currentTick, torex.position);
                    NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), updatePacket);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        onPlayerJoin((ServerPlayer) event.getEntity());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || activeTorexes.isEmpty()) return;

        Iterator<Map.Entry<UUID, ActiveTorex>> iterator = activeTorexes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ActiveTorex> entry = iterator.next();
            ActiveTorex torex = entry.getValue();

            // The counter advances once per END-phase server tick, so updates go out at ticks 10,
            // 20, 30 and so on.
            torex.currentTick++;

            if (torex.currentTick % UPDATE_INTERVAL == 0) {
                sendPeriodicUpdate(torex);
            }

            // When maxAge is a multiple of 10, the final update and the end packet go out in the
            // same tick; a maxAge of 0 or less ends the torex on its first tick.
            if (torex.isFinished()) {
                sendEndPacket(torex);
                iterator.remove();
                LOGGER.info("Torex {} finished after {} ticks", torex.torexId, torex.currentTick);
            }
        }
    }

    private static void sendPeriodicUpdate(ActiveTorex torex) {
        List<ServerPlayer> playersInRange = torex.getPlayersInRange();
        if (playersInRange.isEmpty()) return;

        // One packet instance is built and sent to every recipient.
        NukeTorexUpdatePacket updatePacket = new NukeTorexUpdatePacket(torex.torexId, torex.currentTick, torex.position);
        for (ServerPlayer player : playersInRange) {
            NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), updatePacket);
        }
    }

    private static void sendEndPacket(ActiveTorex torex) {
        // The end packet goes only to the cached in-range set, which may be refreshed first.
        List<ServerPlayer> playersInRange = torex.getPlayersInRange();
        if (playersInRange.isEmpty()) return;

        NukeTorexEndPacket endPacket = new NukeTorexEndPacket(torex.torexId);
        for (ServerPlayer player : playersInRange) {
            NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), endPacket);
        }
    }

    public static int getActiveTorexCount() {
        return activeTorexes.size();
    }

    /**
     * End packets are sent before clearing so that in-range clients drop their visuals as well.
     */
    public static void clearAllTorexes() {
        for (ActiveTorex torex : activeTorexes.values()) {
            sendEndPacket(torex);
        }
        activeTorexes.clear();
    }

    public static List<String> getDebugInfo() {
        List<String> info = new ArrayList<>();
        info.add("Active Torexes: " + activeTorexes.size());
        for (ActiveTorex torex : activeTorexes.values()) {
            // Elapsed wall time shown in seconds; for example, 12,345 ms prints as "12.3s". The id
            // is shortened to its first 8 characters, and the player count may trigger a range
            // refresh.
            long elapsed = System.currentTimeMillis() - torex.startTime;
            info.add(String.format("  %s: Tick %d/%d (%.1fs) - %d players", 
                torex.torexId.toString().substring(0, 8),
                torex.currentTick, 
                torex.maxAge,
                elapsed / 1000.0,
                torex.getPlayersInRange().size()));
        }
        return info;
    }}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.DimensionDataStorage;

/**
 * A server level: its players, saved data under <world>/data/, and time and weather kept in
 * <world>/level.dat.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final File levelFile;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File worldDir) {
        super(false, dimension, server.m_206579_());
        this.server = server;
        this.levelFile = new File(worldDir, "level.dat");
        this.dataStorage = new DimensionDataStorage(new File(worldDir, "data"));
        if (levelFile.exists()) {
            try {
                CompoundTag tag = NbtIo.m_128937_(levelFile).m_128469_("Data");
                gameTime = tag.m_128454_("Time");
                dayTime = tag.m_128454_("DayTime");
                raining = tag.m_128471_("raining");
                thundering = tag.m_128471_("thundering");
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + levelFile, e);
            }
        }
    }

    public MinecraftServer m_7654_() { return server; }
    public MinecraftServer getServer() { return m_7654_(); }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public ServerChunkCache m_7726_() { return chunkSource; }

    public List<ServerPlayer> m_6907_() { return players; }
    public List<ServerPlayer> players() { return m_6907_(); }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        m_7967_(player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        entities.remove(player);
    }

    /** Server particles are not sent (no client draws them). */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                    double dx, double dy, double dz, double speed) {
        // This returns the requested count, unlike Minecraft, which returns how many players the
        // particle packet was sent to.
        return count;
    }

    /** setDayTime. */
    public void m_8615_(long time) {
        dayTime = time;
    }

    /** One tick: time advances, entities tick, removed entities leave. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_()) e.m_8119_();
        }
        entities.removeIf(Entity::m_213877_);
    }

    /** Writes dirty saved data and level.dat. */
    public void save() throws IOException {
        dataStorage.m_78151_();
        CompoundTag data = new CompoundTag();
        data.m_128356_("Time", gameTime);
        data.m_128356_("DayTime", dayTime);
        data.m_128379_("raining", raining);
        data.m_128379_("thundering", thundering);
        CompoundTag root = new CompoundTag();
        root.m_128365_("Data", data);
        levelFile.getParentFile().mkdirs();
        NbtIo.m_128944_(root, levelFile);
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.MobSpawnSettings;

/**
 * The server: one overworld (flat) saved under <serverDir>/world, its player list and tick count.
 * The biome registry holds minecraft:plains and, when its JSON is on the classpath,
 * wmd:nuclear_wasteland.
 */
public class MinecraftServer {
    private static final String WASTELAND_JSON = "data/wmd/worldgen/biome/nuclear_wasteland.json";
    private final File serverDir;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld;
    private int tickCount;

    public MinecraftServer(File serverDir) {
        this.serverDir = serverDir;
        registerBiomes(registryAccess.m_175515_(Registries.f_256952_));
        this.overworld = new ServerLevel(this, Level.f_46428_, new File(serverDir, "world"));
    }

    private static void registerBiomes(Registry<Biome> biomes) {
        biomes.register(Level.PLAINS, new Biome.BiomeBuilder().m_264558_(true).m_47609_(0.8f).m_47611_(0.4f)
                .m_47603_(new BiomeSpecialEffects.Builder().m_48019_(12638463).m_48034_(4159204).m_48037_(329011)
                        .m_48040_(7907327).m_48018_())
                .m_47605_(new MobSpawnSettings.Builder().m_48381_())
                .m_47601_(new BiomeGenerationSettings.Builder(null, null).m_255380_())
                .m_47592_());
        InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream(WASTELAND_JSON);
        if (in == null) return;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            biomes.register(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("wmd", "nuclear_wasteland")),
                    Biome.fromJson(JsonParser.parseReader(reader).getAsJsonObject()));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + WASTELAND_JSON, e);
        }
    }

    public File m_6237_() { return serverDir; }
    public RegistryAccess m_206579_() { return registryAccess; }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    /**
     * Only the overworld is returned here, while Minecraft's server returns every loaded level,
     * including the Nether and the End.
     */
    public Iterable<ServerLevel> m_129785_() { return List.of(overworld); }

    /** One server tick (the launcher fires ServerTickEvent START before and END after). */
    public void tick() {
        // Only the tick count and the overworld advance here, unlike Minecraft, whose server tick
        // also ticks every level, autosaves periodically and handles connections.
        tickCount++;
        overworld.tick();
    }

    /** Writes every level's saved data and level.dat. */
    public void saveAll() {
        try {
            overworld.save();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save the world in " + serverDir, e);
        }
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The client's copy of a level: its own flat world, loaded within the render distance around the player; clock and
 * weather follow the server's.
 */
public class ClientLevel extends Level {
    private static final Logger SOUND_LOGGER = LogManager.getLogger("Sound");

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(true, dimension, registryAccess);
    }

    /** playLocalSound: logged, as there is no audio device. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
        SOUND_LOGGER.info("Sound {} volume {} pitch {} at ({}, {}, {})", sound, volume, pitch, x, y, z);
    }

    /** WORLD_SURFACE where the client has the chunk: none beyond the render distance around the player. */
    @Override
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        Minecraft mc = Minecraft.m_91087_();
        int range = mc.f_91066_.m_231984_().m_231551_();
        int dx = (pos.m_123341_() >> 4) - ((int) Math.floor(mc.f_91074_.m_20185_()) >> 4);
        int dz = (pos.m_123343_() >> 4) - ((int) Math.floor(mc.f_91074_.m_20189_()) >> 4);
        if (Math.max(Math.abs(dx), Math.abs(dz)) <= range) return super.m_5452_(type, pos);
        return new BlockPos(pos.m_123341_(), m_141937_(), pos.m_123343_());
    }

    /** Takes the server level's game time, day time and weather, as the client-bound packets would. */
    public void sync(Level server) {
        gameTime = server.m_46467_();
        dayTime = server.m_46468_();
        raining = server.m_46471_();
        thundering = server.m_46470_();
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** The client's copy of a level: its own flat world; clock and weather follow the server's. */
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

    /** Takes the server level's game time, day time and weather, as the client-bound packets would. */
    public void sync(Level server) {
        gameTime = server.m_46467_();
        dayTime = server.m_46468_();
        raining = server.m_46471_();
        thundering = server.m_46470_();
    }
}

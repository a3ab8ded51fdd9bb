/*
 * Defines one custom biome under the "wmd" namespace and registers it during data bootstrap.
 * bootstrap receives a BootstapContext, builds the biome with nuclearWasteland, and registers it
 * under the NUCLEAR_WASTELAND key. The generation builder takes two registry lookups from that
 * same context, so the biome can only be built while the context is available.
 */
package com.selmerix.wmd.init;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.AmbientMoodSettings;
import net.minecraft.world.level.biome.AmbientParticleSettings;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.MobSpawnSettings;

public class ModBiomes {
    /**
     * Pairs the biome registry with the id wmd:nuclear_wasteland; bootstrap registers under this
     * key, and other code finds the biome through it.
     */
    public static final ResourceKey<Biome> NUCLEAR_WASTELAND = ResourceKey.m_135785_(Registries.f_256952_,
        new ResourceLocation("wmd", "nuclear_wasteland"));

    public static void bootstrap(BootstapContext<Biome> context) {
        context.m_255272_(NUCLEAR_WASTELAND, nuclearWasteland(context));
    }

    private static Biome nuclearWasteland(BootstapContext<Biome> context) {
        // Nothing is added to the spawn builder, so the biome is built from the builder's
        // defaults.
        MobSpawnSettings.Builder spawnBuilder = new MobSpawnSettings.Builder();
        // Both lookups come from the bootstrap context's registries, and nothing is added to this
        // builder afterwards.
        BiomeGenerationSettings.Builder biomeBuilder = new BiomeGenerationSettings.Builder(
            context.m_255420_(Registries.f_256988_),
            context.m_255420_(Registries.f_257003_)
        );
        // The effects, spawn and generation settings are each finished before they are passed in,
        // and the whole biome is built in this one chain.
        return new Biome.BiomeBuilder()
            .m_264558_(true)
            .m_47609_(0.9f)
            .m_47611_(0.3f)
            .m_47603_(new BiomeSpecialEffects.Builder()
                .m_48040_(0x7A7A6F)
                .m_48019_(0x8B9B7A)
                .m_48034_(0x4A5D3A)
                .m_48037_(0x3A4D2A)
                .m_48045_(0x8B7D6B)
                .m_48043_(0x9B8B6F)
                .m_48027_(AmbientMoodSettings.f_47387_)
                .m_48029_(new AmbientParticleSettings(ParticleTypes.f_123783_, 0.02f))
                .m_48018_())
            .m_47605_(spawnBuilder.m_48381_())
            .m_47601_(biomeBuilder.m_255380_())
            .m_47592_();
    }
}

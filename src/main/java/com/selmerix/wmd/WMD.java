/*
 * Entry point of the wmd mod. The constructor registers the config specs, hands the mod event bus
 * to the block, item, creative tab, entity and sound registries, and attaches the config, setup
 * and command listeners. Config loads pass through onConfigLoad, which re-applies log levels only
 * when the debug spec is the one loaded. Common setup queues network registration, client setup
 * registers the config screen, and the static onGatherData, picked up by the mod-bus subscriber
 * annotation, adds a datapack provider built from ModBiomes::bootstrap.
 */
package com.selmerix.wmd;

import com.selmerix.wmd.command.NukeCommands;
import com.selmerix.wmd.config.ClientConfig;
import com.selmerix.wmd.config.DebugConfig;
import com.selmerix.wmd.config.NukeConfigScreen;
import com.selmerix.wmd.config.ServerConfig;
import com.selmerix.wmd.init.ModBiomes;
import com.selmerix.wmd.init.ModBlocks;
import com.selmerix.wmd.init.ModCreativeTabs;
import com.selmerix.wmd.init.ModEntities;
import com.selmerix.wmd.init.ModItems;
import com.selmerix.wmd.init.ModSounds;
import com.selmerix.wmd.network.NetworkHandler;
import com.selmerix.wmd.radiation.RadiationCommands;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.data.DatapackBuiltinEntriesProvider;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

@Mod("wmd")
@Mod.EventBusSubscriber(modid = "wmd", bus = Mod.EventBusSubscriber.Bus.MOD)
public class WMD {
    public static final String MODID = "wmd";
    private static final Logger LOGGER = LogManager.getLogger("WMD");

    public WMD() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The server and debug specs are both registered as COMMON, so each loads on client and
        // dedicated server alike, under its own file name.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ServerConfig.SPEC, "wmd-server.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, DebugConfig.SPEC, "wmd-debug.toml");
        // Only the client spec depends on the dist; outside the client it is never registered.
        if (FMLEnvironment.dist.isClient()) {
            ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        }
        modEventBus.addListener(this::onConfigLoad);

        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModEntities.register(modEventBus);
        ModSounds.register(modEventBus);

        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::clientSetup);
        // Command registration goes on the Forge game bus rather than the mod bus, because
        // RegisterCommandsEvent is posted there.
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        RadiationCommands.register(event.getDispatcher());
        NukeCommands.register(event.getDispatcher());
    }

    /**
     * The fixed set of logger names applyLogLevel adjusts; a logger under any other name is not
     * touched by it.
     */
    private static final String[] NUKEMOD_LOGGERS = {
        "WMD",
        "NukeTorexManager",
        "NukeRaycastManager",
        "NukeCraterManager",
        "ClientNukeTorexRenderer",
        "NukeSmoothRenderer",
        "NukeGpuParticle",
        "NukeGpuSim",
        "NukeVolumetric",
        "NukeStressTest",
        "DistantHorizonsCompat",
        "FalloutManager",
        "FalloutVisualizer",
        "RadiationZone",
        "NukeBlock",
        "NukeMultiBlock",
    };

    private void onConfigLoad(ModConfigEvent event) {
        // Every registered spec produces its own load event, so comparing the spec by identity
        // limits this to the debug file.
        if (event.getConfig().getSpec() == DebugConfig.SPEC) {
            applyLogLevel();
        }
    }

    public static void applyLogLevel() {
        // One flag drives every listed logger: true gives DEBUG, false gives ERROR, which drops
        // their info and warn output.
        Level level = DebugConfig.DEBUG_LOGGING.get() ? Level.DEBUG : Level.ERROR;
        for (String name : NUKEMOD_LOGGERS) {
            Configurator.setLevel(name, level);
        }
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers the registration out of the parallel setup phase onto the main
        // thread.
        event.enqueueWork(() -> NetworkHandler.register());
    }

    private void clientSetup(final FMLClientSetupEvent event) {
        // The factory's lambda lives in the client-only screen class: written here, it would make the
        // JVM load the screen classes when it verifies WMD, which a dedicated server cannot.
        NukeConfigScreen.registerConfigScreen();
    }

    /**
     * Static, unlike the constructor's listeners, because it is found through the class-level MOD
     * bus subscriber.
     */
    @SubscribeEvent
    public static void onGatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput packOutput = generator.getPackOutput();
        CompletableFuture<HolderLookup.Provider> lookupProvider = event.getLookupProvider();

        // Added only when server data is being generated; it builds the registry named by
        // Registries.f_256952_ from ModBiomes::bootstrap.
        generator.addProvider(event.includeServer(), new DatapackBuiltinEntriesProvider(
            packOutput,
            lookupProvider,
            new RegistrySetBuilder()
                .m_254916_(
                    Registries.f_256952_,
                    ModBiomes::bootstrap
                ),
            Set.of(WMD.MODID)
        ));
    }
}

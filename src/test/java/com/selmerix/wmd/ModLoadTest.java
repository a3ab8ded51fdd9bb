/*
 * Loads a dedicated-server host with a server config holding one out-of-range value. It then
 * checks the corrected and filled-in config files, that no client config exists on disk or in the
 * registered list, the counts of wmd entries in three registries and the types of a few registry
 * objects. Last, it checks that a spawn command's blast reaches the torex manager only after a
 * tick.
 */
package com.selmerix.wmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selmerix.wmd.block.NukeBlock;
import com.selmerix.wmd.block.NukeMultiBlock;
import com.selmerix.wmd.config.ServerConfig;
import com.selmerix.wmd.entity.NukeTorexManager;
import com.selmerix.wmd.init.ModBlocks;
import com.selmerix.wmd.init.ModCreativeTabs;
import com.selmerix.wmd.init.ModSounds;
import com.selmerix.wmd.item.NukeSpawnerItem;
import com.selmerix.wmd.init.ModItems;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Jobs 1 and 5: the dedicated server loads the mod, its configs and registries, and runs a blast. */
class ModLoadTest {
    @TempDir
    Path run;

    /**
     * Counts the entries whose key, as text, begins with "wmd:"; String.valueOf turns a null key
     * into "null", so such an entry is not counted and nothing throws.
     */
    private static long wmdEntries(Iterable<?> values, java.util.function.Function<Object, Object> key) {
        long n = 0;
        for (Object v : values) if (String.valueOf(key.apply(v)).startsWith("wmd:")) n++;
        return n;
    }

    @Test
    void dedicatedServerLoadsConfigsRegistriesAndRunsABlast() throws Exception {
        Files.createDirectories(run.resolve("config"));
        // 150.0 lies outside the allowed range, so load must rewrite it; the assertion below
        // expects the corrected value 100.0 in memory and in the file.
        Files.writeString(run.resolve("config/wmd-server.toml"), "[explosion_base_values]\nbaseShockwaveSpeed = 150.0\n");
        Host host = new Host(Dist.DEDICATED_SERVER, run);
        host.load();

        // Out-of-range values are corrected into range, missing ones written with their defaults.
        assertEquals(100.0, ServerConfig.BASE_SHOCKWAVE_SPEED.get());
        String server = Files.readString(run.resolve("config/wmd-server.toml"));
        assertTrue(server.contains("baseShockwaveSpeed = 100.0") && server.contains("enableFallout = true"), server);
        assertTrue(Files.readString(run.resolve("config/wmd-debug.toml")).contains("debugLogging = false"));
        // The client spec is registered on a client only.
        assertFalse(Files.exists(run.resolve("config/wmd-client.toml")));
        // Checks the registered config list as well as the disk, so a client spec that was
        // registered but never saved would still fail here.
        assertTrue(ModLoadingContext.CONFIGS.stream().noneMatch(c -> c.getType() == ModConfig.Type.CLIENT));

        // These counts are exact, so adding or removing a block, item or sound with a "wmd:" key
        // means updating them.
        assertEquals(8, wmdEntries(ForgeRegistries.BLOCKS.getValues(), b -> ForgeRegistries.BLOCKS.getKey((net.minecraft.world.level.block.Block) b)));
        assertEquals(9, wmdEntries(ForgeRegistries.ITEMS.getValues(), i -> ForgeRegistries.ITEMS.getKey((net.minecraft.world.item.Item) i)));
        assertEquals(5, wmdEntries(ForgeRegistries.SOUND_EVENTS.getValues(), s -> ForgeRegistries.SOUND_EVENTS.getKey((net.minecraft.sounds.SoundEvent) s)));
        assertTrue(ModBlocks.NUKE_BLOCK_1KT.get() instanceof NukeBlock && ModBlocks.NUKE_MULTI_BLOCK_5KT.get() instanceof NukeMultiBlock);
        assertTrue(ModItems.NUKE_SPAWNER.get() instanceof NukeSpawnerItem);
        assertTrue(ModCreativeTabs.NUKE_TAB.isPresent() && ModSounds.EAR_RINGING.isPresent());

        // The Forge-bus subscribers run: the command's blast fires on the next server tick.
        host.startServer();
        host.command("/spawnnuke direct 0 64 0 1");
        // The command's reply is printed at once, while the torex count stays 0 until the next
        // tick below.
        assertTrue(host.output.get(0).startsWith("Direct nuke detonated at (0, 64, 0) with a yield of 1.00 kt"), host.output.toString());
        assertEquals(0, NukeTorexManager.getActiveTorexCount());
        host.tick();
        assertEquals(1, NukeTorexManager.getActiveTorexCount());
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** SavedData by name, stored as <dataDir>/<name>.dat (gzipped NBT, the data under "data"). */
public class DimensionDataStorage {
    private static final Logger LOGGER = LogManager.getLogger("DimensionDataStorage");
    private final Map<String, SavedData> cache = new HashMap<>();
    private final File dataDir;

    public DimensionDataStorage(File dataDir) {
        this.dataDir = dataDir;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            File file = new File(dataDir, name + ".dat");
            if (file.exists()) {
                try {
                    data = loader.apply(NbtIo.m_128937_(file).m_128469_("data"));
                } catch (IOException e) {
                    LOGGER.error("Could not load data {}", file, e);
                }
            }
            if (data == null) data = factory.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every dirty entry. */
    public synchronized void m_78151_() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().m_77764_()) continue;
            CompoundTag root = new CompoundTag();
            // Only "data" goes into the file here: Minecraft also writes a DataVersion tag and, on
            // load, upgrades older tags with its data fixer before the loader sees them; this stub
            // does neither.
            root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            try {
                dataDir.mkdirs();
                NbtIo.m_128944_(root, new File(dataDir, e.getKey() + ".dat"));
                e.getValue().m_77760_(false);
            } catch (IOException ex) {
                LOGGER.error("Could not save data {}", e.getKey(), ex);
            }
        }
    }
}

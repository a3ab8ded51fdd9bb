// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    /** The id of the mod being constructed; set by the launcher. */
    public static String modId = "";
    /** Every config registered, in order; the launcher loads them. */
    public static final List<ModConfig> CONFIGS = new ArrayList<>();
    /** The extensions the mod registered, by extension point (e.g. its config screen factory). */
    public static final Map<Class<?>, Supplier<?>> EXTENSIONS = new HashMap<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        CONFIGS.add(new ModConfig(type, spec, fileName));
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase() + ".toml");
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        EXTENSIONS.put(point, extension);
    }
}

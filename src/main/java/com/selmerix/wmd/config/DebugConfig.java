/*
 * Holds a separate Forge config spec with one boolean, debugLogging, under a "debug" section; it
 * defaults to false, and SPEC is built once in the static block after that section is closed.
 */
package com.selmerix.wmd.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class DebugConfig {

    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue DEBUG_LOGGING;

    static {
        BUILDER.comment("WMD Debug Settings")
                .push("debug");

        DEBUG_LOGGING = BUILDER
                .comment("Enable debug logging. When false only errors are shown.")
                .define("debugLogging", false);

        BUILDER.pop();

        SPEC = BUILDER.build();
    }
}

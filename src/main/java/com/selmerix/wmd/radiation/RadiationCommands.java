/*
 * Registers the /radiation command tree and turns each subcommand into calls on FalloutManager's
 * static API, plus FalloutVisualizer for maps. Every executor reads the level, and where needed
 * the position, from its command source, delegates the work, then reports back through chat
 * feedback built with § colour codes. Queries work on the per-level zone list that FalloutManager
 * keeps in saved data, so results depend only on the level the source is in. Executors return 0
 * when there is nothing to act on and otherwise 1 or the number of zones handled.
 */
package com.selmerix.wmd.radiation;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * /radiation commands.
 *
 * Syntax:
 *   /radiation test <yieldKT> [windMs]             Create a test fallout zone
 *   /radiation check                                Query dose rate at the source position
 *   /radiation list                                 List all active zones
 *   /radiation clear                                Clear all zones
 *   /radiation visualize                            Generate PNG map of all zones
 *   /radiation decay                                Information about the decay factor per zone
 */
public class RadiationCommands {

    /**
     * Builds a single literal root; its requires predicate is inherited by every subcommand below
     * it, so no child repeats the check.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("radiation")
                .requires(src -> src.m_6761_(2))

                // ----------------------------------------------------------
                // /radiation test <yieldKT> [windMs]
                // If windMs is specified, it OVERRIDES world wind speed
                // ----------------------------------------------------------
                .then(Commands.m_82127_("test")
                    .then(Commands.m_82129_("yieldKT", DoubleArgumentType.doubleArg(0.001, 100_000.0))
                        // Optional: wind speed override for debugging
                        .then(Commands.m_82129_("windMs", DoubleArgumentType.doubleArg(0.0, 90.0))
                            .executes(ctx -> {
                                // This executor sits on the windMs node, so it only runs when both
                                // arguments were given; the sibling executes on yieldKT handles
                                // the one-argument form.
                                CommandSourceStack src = ctx.getSource();
                                // Brigadier enforces the doubleArg bounds before this lambda runs,
                                // so kt is at least 0.001 and windMs lies between 0 and 90;
                                // out-of-range input never reaches FalloutManager.
                                double kt      = DoubleArgumentType.getDouble(ctx, "yieldKT");
                                double windMs  = DoubleArgumentType.getDouble(ctx, "windMs");
                                // The same position is used both as the zone's epicenter and in
                                // the feedback text.
                                Vec3 pos       = src.m_81371_();
                                ServerLevel lvl = src.m_81372_();
                                // Only the wind speed is overridden; direction still comes from
                                // the level's time and weather, and the fission fraction is the
                                // RadiationZone default.
                                FalloutManager.createFalloutZoneWithWindSpeed(lvl, pos, kt, windMs);
                                src.m_288197_(() -> Component.m_237113_(
                                    String.format("§aCreated fallout zone: %.2f kt with wind override §e%.1f m/s§a at (%.0f, %.0f, %.0f)",
                                    kt, windMs, pos.f_82479_, pos.f_82480_, pos.f_82481_)), true);
                                // FalloutManager starts the PNG write on a background task, so
                                // this message is sent without waiting for the file.
                                src.m_288197_(() -> Component.m_237113_(
                                    "§7PNG saved to wmd_debug/"), false);
                                return 1;
                            })
                        )
                        // Without windspeed override: uses real world wind
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            double kt       = DoubleArgumentType.getDouble(ctx, "yieldKT");
                            Vec3 pos        = src.m_81371_();
                            ServerLevel lvl = src.m_81372_();
                            // The three-argument overload derives both wind direction and speed
                            // from the level at this tick, e.g. rain alone gives 4 × 2.5 = 10 m/s
                            // in the normal time band.
                            FalloutManager.createFalloutZone(lvl, pos, kt);
                            src.m_288197_(() -> Component.m_237113_(
                                String.format("§aCreated fallout zone: %.2f kt (world wind) at (%.0f, %.0f, %.0f)",
                                kt, pos.f_82479_, pos.f_82480_, pos.f_82481_)), true);
                            src.m_288197_(() -> Component.m_237113_(
                                "§7PNG saved to wmd_debug/"), false);
                            return 1;
                        })
                    )
                )

                // ----------------------------------------------------------
                // /radiation check
                // ----------------------------------------------------------
                .then(Commands.m_82127_("check")
                    .executes(ctx -> {
                        CommandSourceStack src = ctx.getSource();
                        Vec3 pos        = src.m_81371_();
                        ServerLevel lvl = src.m_81372_();
                        // Both queries take the maximum over zones rather than a sum: zones giving
                        // 40 and 300 r/hr here report 300, not 340; the first applies decay to the
                        // current tick, the second does not.
                        double radNow   = FalloutManager.getRadiationLevel(lvl, pos);
                        double radH1    = FalloutManager.getRadiationLevelH1(lvl, pos);
                        src.m_288197_(() -> Component.m_237113_(
                            String.format("§fDose rate (now)  : §e%.2f r/hr", radNow)), false);
                        src.m_288197_(() -> Component.m_237113_(
                            String.format("§fDose rate (H+1)  : §e%.2f r/hr", radH1)), false);
                        // Severity is judged on the current, decayed rate, so it can read Safe
                        // while the H+1 line still shows a high value.
                        src.m_288197_(() -> Component.m_237113_(
                            severityText(radNow)), false);
                        return 1;
                    })
                )

                // ----------------------------------------------------------
                // /radiation list
                // ----------------------------------------------------------
                .then(Commands.m_82127_("list")
                    .executes(ctx -> {
                        CommandSourceStack src = ctx.getSource();
                        // getActiveZones hands back a copy, so this snapshot stays stable even if
                        // zones are pruned or cleared afterwards.
                        List<RadiationZone> zones = FalloutManager.getActiveZones(src.m_81372_());
                        if (zones.isEmpty()) {
                            src.m_288197_(() -> Component.m_237113_("§aNo active fallout zones."), false);
                            return 0;
                        }
                        src.m_288197_(() -> Component.m_237113_(
                            "§6Active fallout zones: " + zones.size()), false);

                        // The tick is read once so every listed zone's decay factor is computed
                        // for the same moment.
                        long now = src.m_81372_().m_46467_();
                        for (int i = 0; i < zones.size(); i++) {
                            RadiationZone z = zones.get(i);
                            Vec3  ep    = z.getEpicenter();
                            double decay = z.getDecayFactor(now);
                            // The loop counter changes each pass and cannot be captured by the
                            // lambda, so a per-iteration local holds the 1-based index.
                            int idx = i + 1;
                            src.m_288197_(() -> Component.m_237113_(
                                String.format("§7  %d. §e%.1f kt§7 at (%.0f, %.0f, %.0f)" +
                                              "  wind §e%.1f m/s§7  decay ×%.3f  max ~%.0f blk",
                                    idx, z.getYieldKT(), ep.f_82479_, ep.f_82480_, ep.f_82481_,
                                    z.getWindSpeedMs(), decay, z.getMaxDownwindExtent())),
                                false);
                        }
                        // The command result is the zone count, e.g. 3 for three listed zones.
                        return zones.size();
                    })
                )

                // ----------------------------------------------------------
                // /radiation clear
                // ----------------------------------------------------------
                .then(Commands.m_82127_("clear")
                    .executes(ctx -> {
                        CommandSourceStack src = ctx.getSource();
                        // The count must be taken before clearing, because clearAllZones empties
                        // the list and a later read would always give 0.
                        int count = FalloutManager.getActiveZones(src.m_81372_()).size();
                        FalloutManager.clearAllZones(src.m_81372_());
                        src.m_288197_(() -> Component.m_237113_(
                            "§aCleared " + count + " radiation zone(s)."), true);
                        return count;
                    })
                )

                // ----------------------------------------------------------
                // /radiation visualize
                // ----------------------------------------------------------
                .then(Commands.m_82127_("visualize")
                    .executes(ctx -> {
                        CommandSourceStack src = ctx.getSource();
                        List<RadiationZone> zones = FalloutManager.getActiveZones(src.m_81372_());
                        if (zones.isEmpty()) {
                            src.m_288197_(() -> Component.m_237113_("§cNo zones to visualise."), false);
                            return 0;
                        }
                        for (RadiationZone z : zones) {
                            // Unlike zone creation, rendering and saving happen here in the
                            // executor itself, one timestamped file per zone in list order.
                            FalloutVisualizer.generateFalloutMap(z, src.m_81372_());
                        }
                        int n = zones.size();
                        src.m_288197_(() -> Component.m_237113_(
                            "§aGenerated " + n + " PNG map(s) → wmd_debug/"), true);
                        // n is copied into a final local for the feedback lambda, and the count
                        // doubles as the result.
                        return n;
                    })
                )

                // ----------------------------------------------------------
                // /radiation decay
                // Server decay values tick-exact displayed per active zone
                // ----------------------------------------------------------
                .then(Commands.m_82127_("decay")
                    .executes(ctx -> {
                        CommandSourceStack src = ctx.getSource();
                        ServerLevel lvl        = src.m_81372_();
                        List<RadiationZone> zones = FalloutManager.getActiveZones(lvl);
                        // The tick is sampled once so elapsed hours and decay factor agree for
                        // every zone in the listing.
                        long now               = lvl.m_46467_();
                        if (zones.isEmpty()) {
                            src.m_288197_(() -> Component.m_237113_("§aNo active zones."), false);
                            return 0;
                        }
                        src.m_288197_(() -> Component.m_237113_("§6Decay (1 rad-hour = 6000 ticks):"), false);
                        for (int i = 0; i < zones.size(); i++) {
                            RadiationZone z = zones.get(i);
                            // For example, a zone created 12000 ticks ago shows 2.0 rad-hours. The
                            // 6000 in TICKS_PER_RADIATION_HOUR must match the header text above.
                            double hours   = (now - z.getCreationTick()) / (double) RadiationZone.TICKS_PER_RADIATION_HOUR;
                            // Uses the same now as the hours figure, so each line's factor
                            // corresponds to the elapsed time shown beside it.
                            double factor  = z.getDecayFactor(now);
                            int idx        = i + 1;
                            src.m_288197_(() -> Component.m_237113_(
                                String.format("§7  %d. §e%.1f kt§7: %.1f rad-hours have elapsed, factor = §e×%.4f",
                                    idx, z.getYieldKT(), hours, factor)),
                                false);
                        }
                        // Returns the number of zones reported, matching the list and clear
                        // subcommands.
                        return zones.size();
                    })
                )
        );
    }

    /**
     * Maps a dose rate to a coloured label using the same thresholds as FalloutVisualizer's pixel
     * colours, tested from highest to lowest so the first match wins: 150 r/hr fails the 1000 test
     * and returns Severe.
     */
    private static String severityText(double radHr) {
        if (radHr >= 1000) return "§4Lethal     (>=1000 r/hr)";
        if (radHr >= 100)  return "§cSevere     (>=100  r/hr)";
        if (radHr >= 10)   return "§6Moderate   (>=10   r/hr)";
        if (radHr >= 1)    return "§eLight      (>=1    r/hr)";
        // Anything below 1 falls through to Safe, including zero, negative values and NaN, since
        // every comparison with NaN is false.
        return                    "§aSafe       (<1    r/hr)";
    }
}

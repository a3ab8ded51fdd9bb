/*
 * Registers the "spawnnuke" command tree with two sibling branches that differ only in how the
 * target is given and which NukeRaycastManager entry point receives it. "falling" reads a column
 * (X and Z only) and calls launchRaycastNuke. "direct" reads a full block position and calls
 * scheduleDirectExplosion. Both branches parse a yield in kilotons, pass the same fixed 1.0f and 0
 * arguments, and echo a feedback line that labels the yield through
 * NukeConfig.getYieldDescription. The whole tree sits behind one requires predicate, so a source
 * that fails it can reach neither branch.
 */
package com.selmerix.wmd.command;

import com.selmerix.wmd.config.NukeConfig;
import com.selmerix.wmd.entity.NukeRaycastManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.ColumnPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ColumnPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class NukeCommands {

    /**
     * The argument names "pos" and "yieldKt" are declared here and read back by the same strings
     * inside each executor, so renaming an argument means changing its getter call too.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("spawnnuke")
                        .requires(source -> source.m_6761_(2))

                        .then(Commands.m_82127_("falling")
                                .then(Commands.m_82129_("pos", ColumnPosArgument.m_118989_())
                                        .then(Commands.m_82129_("yieldKt", DoubleArgumentType.doubleArg(0.001, 100000.0))
                                                .executes(context -> {
                                                    CommandSourceStack source = context.getSource();
                                                    ColumnPos columnPos = ColumnPosArgument.m_118992_(context, "pos");
                                                    int targetX = columnPos.f_140723_();
                                                    // A column carries no height, so only X and Z reach
                                                    // the launch call below.
                                                    int targetZ = columnPos.f_140724_();
                                                    double yieldKt = DoubleArgumentType.getDouble(context, "yieldKt");

                                                    ServerLevel level = source.m_81372_();

                                                    // The command supplies Y as 0 together with the
                                                    // column, so the height of the sender or target is
                                                    // not forwarded to the manager.
                                                    NukeRaycastManager.launchRaycastNuke(level,
                                                            new Vec3(targetX, 0, targetZ), 1.0f, 0, yieldKt);

                                                    // The message is built lazily inside the supplier;
                                                    // %.2f rounds for display only, so a 0.001 kt launch
                                                    // prints "0.00 kt (Micro Nuke)" because the label is
                                                    // computed from the unrounded value.
                                                    source.m_288197_(() -> Component.m_237113_(
                                                                    String.format("Falling nuke launched at (%d, %d) with a yield of %.2f kt (%s)",
                                                                            targetX, targetZ, yieldKt,
                                                                            NukeConfig.getYieldDescription(yieldKt))),
                                                            true);

                                                    // Returning 1 reports one successful execution to
                                                    // Brigadier.
                                                    return 1;
                                                })
                                        )
                                )
                        )

                        .then(Commands.m_82127_("direct")
                                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                        .then(Commands.m_82129_("yieldKt", DoubleArgumentType.doubleArg(0.001, 100000.0))
                                                .executes(context -> {
                                                    CommandSourceStack source = context.getSource();
                                                    BlockPos pos = BlockPosArgument.m_264582_(context, "pos");
                                                    double yieldKt = DoubleArgumentType.getDouble(context, "yieldKt");

                                                    ServerLevel level = source.m_81372_();

                                                    // Unlike the falling branch, the block's Y is passed
                                                    // through, so the explosion is placed at the given
                                                    // height rather than at a column.
                                                    NukeRaycastManager.scheduleDirectExplosion(level,
                                                            Vec3.m_82512_(pos), 1.0f, 0, yieldKt);

                                                    // The coordinates printed here are the integer block
                                                    // coordinates as parsed, not the Vec3 that was
                                                    // handed to the manager.
                                                    source.m_288197_(() -> Component.m_237113_(
                                                                    String.format("Direct nuke detonated at (%d, %d, %d) with a yield of %.2f kt (%s)",
                                                                            pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), yieldKt,
                                                                            NukeConfig.getYieldDescription(yieldKt))),
                                                            true);

                                                    return 1;
                                                })
                                        )
                                )
                        )
        );
    }
}

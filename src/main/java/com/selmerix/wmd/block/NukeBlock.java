/*
 * Single-block explosive that fires on a rising edge of power. The neighbour-change handler
 * compares the stored POWERED flag with whether level.m_277086_ at the block is positive, stores
 * the new value, and on a false-to-true change removes the block and schedules an explosion at its
 * base centre with its fixed yield. When the Valkyrien Skies utility class can be loaded by
 * reflection, that position is first mapped through its toWorldCoordinates; otherwise the local
 * position is used as is.
 */
package com.selmerix.wmd.block;

import com.selmerix.wmd.entity.NukeRaycastManager;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class NukeBlock extends Block {
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;
    /**
     * Fixed per block instance and passed unchanged to scheduleDirectExplosion.
     */
    private final double yieldKT;

    public NukeBlock(BlockBehaviour.Properties props, double yieldKT) {
        super(props);
        this.yieldKT = yieldKT;
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[] { POWERED });
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        // Placing onto an already powered spot stores POWERED true, so the block does not fire
        // until power drops and returns.
        boolean powered = ctx.m_43725_().m_277086_(ctx.m_8083_()) > 0;
        return this.m_49966_().m_61124_(POWERED, powered);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        // Continues only when f_46443_ is false; the cast to ServerLevel further down relies on
        // this.
        if (level.f_46443_) return;

        boolean wasPowered = state.m_61143_(POWERED);
        boolean isPowered = level.m_277086_(pos) > 0;

        // Unchanged power does nothing, so repeated neighbour updates while powered never fire
        // twice.
        if (isPowered == wasPowered) return;

        // The new flag is stored on both edges, so losing power re-arms the block for the next
        // rise.
        level.m_7731_(pos, state.m_61124_(POWERED, isPowered), 3);

        if (isPowered) {
            // The block is removed before the explosion is scheduled, so nothing is left to fire
            // again.
            level.m_7471_(pos, false);

            // x and z are offset by 0.5 to the column centre; y stays at the block's lower face.
            Vec3 explosionPos = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);

            // Valkyrien Skies is optional; when present, map ship-space coordinates to world space
            try {
                Class<?> utils = Class.forName("org.valkyrienskies.mod.common.VSGameUtilsKt");
                Method toWorld = utils.getMethod("toWorldCoordinates",
                    Level.class, double.class, double.class, double.class);
                Object result = toWorld.invoke(null, level, pos.m_123341_() + 0.5, (double) pos.m_123342_(), pos.m_123343_() + 0.5);
                // Only a Vector3d result replaces the position; a missing class, a missing method,
                // another result type or any Throwable from the call keeps the local position.
                if (result instanceof Vector3d worldPos) {
                    explosionPos = new Vec3(worldPos.x, worldPos.y, worldPos.z);
                }
            } catch (Throwable e) {
            }

            NukeRaycastManager.scheduleDirectExplosion((ServerLevel) level, explosionPos, 1.0f, 0, this.yieldKT);
        }
    }
}

/*
 * Three-block bomb whose front and back cells sit one step either side of the centre. Placement
 * checks both side cells, then onPlace fills them with the centre's facing and their own PART; any
 * cell finds the centre through getCenterPos, and breaking or replacing one clears the others and
 * drops a single item at the centre. On rising power all three are removed and triggerFall
 * simulates a drop tick by tick from one block above the centre, inheriting a Valkyrien Skies
 * ship's velocity and orientation when reflection finds one. The landing point and tick drive both
 * a trajectory packet to nearby players and a delayed explosion.
 */
package com.selmerix.wmd.block;

import com.selmerix.wmd.entity.NukeRaycastManager;
import com.selmerix.wmd.network.NetworkHandler;
import com.selmerix.wmd.network.NukeFallTrajectoryPacket;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Vector3d;

public class NukeMultiBlock extends Block {
    private static final Logger LOGGER = LogManager.getLogger("NukeMultiBlock");

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final EnumProperty<MultiBlockPart> PART = EnumProperty.m_61587_("part", MultiBlockPart.class);
    public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;
    private final double yieldKT;

    /**
     * Taken off vertical velocity each tick before moving, with no drag. From rest, after 10 ticks
     * vy is -0.8 and the bomb has fallen 0.08 × (1+…+10) = 4.4 blocks.
     */
    private static final double GRAVITY_PER_TICK = 0.08;
    /**
     * An 800-block radius kept squared so it compares directly with the squared player distance.
     */
    private static final double PACKET_RANGE_SQ = 800.0 * 800.0;
    /**
     * Cap on simulated ticks: 1200 ticks is 60 seconds at the 20 ticks per second the code divides
     * by.
     */
    private static final int MAX_SIM_TICKS = 1200;

    public NukeMultiBlock(BlockBehaviour.Properties props, double yieldKT) {
        super(props);
        this.yieldKT = yieldKT;
        this.m_49959_(this.f_49792_.m_61090_()
            .m_61124_(FACING, Direction.NORTH)
            .m_61124_(PART, MultiBlockPart.CENTER)
            .m_61124_(POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[] { FACING, PART, POWERED });
    }

    private static BlockPos getFrontPos(BlockPos center, Direction facing) {
        return center.m_121945_(facing.m_122428_());
    }

    private static BlockPos getBackPos(BlockPos center, Direction facing) {
        return center.m_121945_(facing.m_122427_());
    }

    /**
     * Inverse of getFrontPos and getBackPos: a FRONT cell steps along m_122427_ and a BACK cell
     * along m_122428_, so all three cells resolve to the same centre when they share one FACING.
     */
    private static BlockPos getCenterPos(BlockPos pos, BlockState state) {
        Direction facing = state.m_61143_(FACING);
        return switch (state.m_61143_(PART)) {
            case CENTER -> pos;
            case FRONT -> pos.m_121945_(facing.m_122427_());
            case BACK -> pos.m_121945_(facing.m_122428_());
        };
    }

    @Override
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        // Every cell returns the same shape, whatever its PART or FACING.
        return Shapes.m_83040_();
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext ctx) {
        Direction facing = ctx.m_8125_();
        Level level = ctx.m_43725_();
        BlockPos center = ctx.m_8083_();

        BlockPos front = getFrontPos(center, facing);
        BlockPos back = getBackPos(center, facing);

        // Returning null refuses placement unless both side cells report they can be replaced in
        // this placement context.
        if (!level.m_8055_(front).m_60629_(ctx) || !level.m_8055_(back).m_60629_(ctx)) {
            return null;
        }

        // Power is read at the centre only; onPlace then copies this POWERED value into both side
        // cells.
        boolean powered = level.m_277086_(center) > 0;
        return this.m_49966_()
            .m_61124_(FACING, facing)
            .m_61124_(PART, MultiBlockPart.CENTER)
            .m_61124_(POWERED, powered);
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only a CENTER state spawns side cells, so the side cells set below never spawn another
        // pair.
        if (state.m_61143_(PART) != MultiBlockPart.CENTER) return;

        Direction facing = state.m_61143_(FACING);
        BlockPos front = getFrontPos(pos, facing);
        BlockPos back = getBackPos(pos, facing);

        // Side cells differ from the centre only in PART, keeping its FACING and POWERED.
        level.m_7731_(front, state.m_61124_(PART, MultiBlockPart.FRONT), 3);
        level.m_7731_(back, state.m_61124_(PART, MultiBlockPart.BACK), 3);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // A single item is dropped at the centre whichever cell is broken, skipped when
        // player.m_7500_() is true; since m_49635_ returns no loot, this is the only drop.
        if (!level.f_46443_ && !player.m_7500_()) {
            BlockPos center = getCenterPos(pos, state);
            ItemStack drop = new ItemStack(this.m_5456_());
            Block.m_49840_(level, center, drop);
        }
        // When f_46443_ is true, each other cell still holding a NukeMultiBlock is passed to
        // level.m_142052_.
        if (level.f_46443_) {
            BlockPos center = getCenterPos(pos, state);
            Direction facing = state.m_61143_(FACING);
            BlockPos front = getFrontPos(center, facing);
            BlockPos back = getBackPos(center, facing);
            for (BlockPos p : List.of(center, front, back)) {
                if (!p.equals(pos)) {
                    BlockState bs = level.m_8055_(p);
                    if (bs.m_60734_() instanceof NukeMultiBlock) {
                        level.m_142052_(p, bs);
                    }
                }
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Runs only when the block itself changes, not on a POWERED or other state change;
        // clearing a sibling runs this again on it, and the instanceof check skips cells already
        // gone, ending the chain.
        if (!level.f_46443_ && newState.m_60734_() != this) {
            BlockPos center = getCenterPos(pos, state);
            Direction facing = state.m_61143_(FACING);
            BlockPos front = getFrontPos(center, facing);
            BlockPos back = getBackPos(center, facing);
            for (BlockPos p : List.of(center, front, back)) {
                if (!p.equals(pos) && level.m_8055_(p).m_60734_() instanceof NukeMultiBlock) {
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // No loot, so the drop made in m_5707_ is not duplicated.
        return List.of();
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (level.f_46443_) return;

        // Each cell keeps its own POWERED flag, so power at any one cell can trigger the bomb.
        boolean isPowered = level.m_277086_(pos) > 0;
        boolean wasPowered = state.m_61143_(POWERED);

        if (isPowered == wasPowered) return;

        // A falling edge just records false on this cell, re-arming it.
        if (!isPowered) {
            level.m_7731_(pos, state.m_61124_(POWERED, false), 3);
            return;
        }

        BlockPos centerPos = getCenterPos(pos, state);
        BlockState centerState = level.m_8055_(centerPos);
        // With no centre left, the method returns without storing the new flag, so a later
        // neighbour update tries again.
        if (!(centerState.m_60734_() instanceof NukeMultiBlock)) return;

        // Facing is read from the centre, not the cell that received power.
        Direction facing = centerState.m_61143_(FACING);
        BlockPos frontPos = getFrontPos(centerPos, facing);
        BlockPos backPos = getBackPos(centerPos, facing);

        // All three cells go before the fall: the simulation starts at the centre's top face and
        // its first downward clip would otherwise hit the bomb itself.
        level.m_7471_(centerPos, false);
        level.m_7471_(frontPos, false);
        level.m_7471_(backPos, false);

        // Base centre of the centre cell; this Valkyrien Skies overload takes a BlockPos and must
        // return a Vec3, unlike the double-coordinate overload used by NukeBlock.
        Vec3 launchPos = new Vec3(centerPos.m_123341_() + 0.5, centerPos.m_123342_(), centerPos.m_123343_() + 0.5);

        // Valkyrien Skies is optional; when present, map ship-space coordinates to world space
        try {
            Class<?> utils = Class.forName("org.valkyrienskies.mod.common.VSGameUtilsKt");
            Method toWorld = utils.getMethod("toWorldCoordinates", Level.class, BlockPos.class);
            Object result = toWorld.invoke(null, level, centerPos);
            if (result instanceof Vec3 worldPos) {
                launchPos = worldPos;
            }
        } catch (Throwable e) {}

        // The ship lookup needs the unmapped centerPos, while the fall starts from the mapped
        // launchPos.
        triggerFall((ServerLevel) level, centerPos, launchPos, facing);
    }

    private void triggerFall(ServerLevel level, BlockPos shipSpaceCenter, Vec3 worldStartPos, Direction facing) {
        // Defaults without a ship: no initial velocity, level pitch, and yaw from the facing's
        // m_122428_ direction.
        Vec3 v0PerTick = Vec3.f_82478_;
        float initialPitch = 0.0f;
        Vector3d localNose = new Vector3d(facing.m_122428_().m_122436_().m_123341_(), 0.0, facing.m_122428_().m_122436_().m_123343_());
        // Yaw is atan2(x, z) plus π: a nose of (0,0,1) gives π and one of (1,0,0) gives 3π/2.
        float initialYaw = (float) (Math.atan2(localNose.x, localNose.z) + Math.PI);

        // Inherit linear and rotational velocity and orientation from a Valkyrien Skies ship, if any
        try {
            Class<?> vsUtils = Class.forName("org.valkyrienskies.mod.common.VSGameUtilsKt");
            Object ship = vsUtils.getMethod("getShipManagingPos", Level.class, BlockPos.class)
                .invoke(null, level, shipSpaceCenter);

            if (ship != null) {
                // Any missing method or null along this chain throws into the catch; velocity is
                // assigned only once fully read, so a failure later in the orientation steps keeps
                // that velocity with the default yaw and pitch.
                Object vel = ship.getClass().getMethod("getVelocity").invoke(ship);
                double vx = (double) vel.getClass().getMethod("x").invoke(vel);
                double vy = (double) vel.getClass().getMethod("y").invoke(vel);
                double vz = (double) vel.getClass().getMethod("z").invoke(vel);

                Object omega = ship.getClass().getMethod("getAngularVelocity").invoke(ship);
                double ox = (double) omega.getClass().getMethod("x").invoke(omega);
                double oy = (double) omega.getClass().getMethod("y").invoke(omega);
                double oz = (double) omega.getClass().getMethod("z").invoke(omega);

                Object transform = ship.getClass().getMethod("getTransform").invoke(ship);
                Object com = transform.getClass().getMethod("getPositionInWorld").invoke(transform);
                double cx = (double) com.getClass().getMethod("x").invoke(com);
                double cy = (double) com.getClass().getMethod("y").invoke(com);
                double cz = (double) com.getClass().getMethod("z").invoke(com);

                // r is the offset from the ship's world position to the launch point, and ω × r
                // its rotational velocity: ω = (0,1,0) with r = (1,0,0) gives (0,0,-1).
                double rx = worldStartPos.f_82479_ - cx;
                double ry = worldStartPos.f_82480_ - cy;
                double rz = worldStartPos.f_82481_ - cz;
                double angVx = oy * rz - oz * ry;
                double angVy = oz * rx - ox * rz;
                double angVz = ox * ry - oy * rx;

                // Ship velocity is per second and divided by 20 to per tick; it is multiplied back
                // by 20 for the packet.
                v0PerTick = new Vec3(
                    (vx + angVx) / 20.0,
                    (vy + angVy) / 20.0,
                    (vz + angVz) / 20.0
                );

                Object rot = transform.getClass().getMethod("getShipToWorldRotation").invoke(transform);
                rot.getClass().getMethod("transform", Vector3d.class).invoke(rot, localNose);
                // Pitch is the rotated nose's vertical part against its horizontal length, so a
                // nose pointing straight down gives -π/2.
                double hDist = Math.sqrt(localNose.x * localNose.x + localNose.z * localNose.z);
                initialYaw = (float) (Math.atan2(localNose.x, localNose.z) + Math.PI);
                initialPitch = (float) Math.atan2(localNose.y, hDist);
            }
        } catch (Throwable e) {}

        // Starts one block above the base centre, on the top face of the removed centre cell.
        Vec3 startPos = new Vec3(worldStartPos.f_82479_, worldStartPos.f_82480_ + 1.0, worldStartPos.f_82481_);

        Vec3 pos = startPos;
        Vec3 vel = v0PerTick;
        Vec3 landingPos = null;
        int landingTick = MAX_SIM_TICKS;

        // Each step updates velocity first, then moves by it; the clip covers the whole step so
        // fast falls cannot skip through thin blocks.
        for (int tick = 1; tick <= MAX_SIM_TICKS; tick++) {
            vel = new Vec3(vel.f_82479_, vel.f_82480_ - GRAVITY_PER_TICK, vel.f_82481_);
            Vec3 nextPos = pos.m_82549_(vel);

            // Dropping below level.m_141937_() ends the flight one block above that height at the
            // step's x and z, without a clip for that step.
            if (nextPos.f_82480_ < level.m_141937_()) {
                landingPos = new Vec3(nextPos.f_82479_, level.m_141937_() + 1.0, nextPos.f_82481_);
                landingTick = tick;
                break;
            }

            // Clip against block outlines with fluids ignored, so water and lava do not stop the
            // fall.
            BlockHitResult hit = level.m_45547_(new ClipContext(
                pos, nextPos, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, null
            ));

            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                // The exact hit point, not the block centre, becomes the landing position.
                landingPos = hit.m_82450_();
                landingTick = tick;
                break;
            }

            pos = nextPos;
        }

        // No hit within 1200 ticks: the bomb lands wherever the simulation stopped.
        if (landingPos == null) {
            landingPos = pos;
            landingTick = MAX_SIM_TICKS;
        }

        if (landingTick <= 0) {
            NukeRaycastManager.scheduleDirectExplosion(level, landingPos, 1.0f, 0, this.yieldKT);
            return;
        }

        // A landing at tick 30 gives 1.5 seconds of flight.
        float flightTimeSeconds = landingTick / 20.0f;
        Vec3 v0PerSec = v0PerTick.m_82490_(20.0);
        // A fresh random id for each drop, carried only in the packet.
        UUID nukeId = UUID.randomUUID();

        NukeFallTrajectoryPacket packet = new NukeFallTrajectoryPacket(
            nukeId, startPos, landingPos,
            (float) v0PerSec.f_82479_, (float) v0PerSec.f_82480_, (float) v0PerSec.f_82481_,
            initialYaw, initialPitch, flightTimeSeconds, 1.0f, this.yieldKT
        );

        // Only players within 800 blocks of the start when the drop begins get the packet; anyone
        // arriving later gets none.
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20275_(startPos.f_82479_, startPos.f_82480_, startPos.f_82481_) < PACKET_RANGE_SQ) {
                NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
            }
        }

        // The delay equals landingTick, so the explosion comes as many ticks later as the
        // simulated flight lasted.
        NukeRaycastManager.scheduleDelayedExplosion(level, landingPos, 1.0f, 0, this.yieldKT, landingTick);

        LOGGER.info("[NukeMultiBlock] {}kt drop: {} ticks, landing {}", this.yieldKT, landingTick, landingPos);
    }
}

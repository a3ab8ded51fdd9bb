// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The block hooks the Level calls; each is a no-op or a plain default here. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Host side: whether states of this block are air. */
    public boolean isAir() {
        return properties.air;
    }

    /** Host side: whether a placement may replace this block. */
    public boolean isReplaceable() {
        return properties.replaceable;
    }

    /** neighborChanged: the Level calls it on each neighbour of a changed position. */
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
    }

    /** onRemove: the Level calls it on the old state when a position's state is replaced. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
    }

    /** getOcclusionShape; shapes are plain (nothing reads them). */
    public VoxelShape m_7952_(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.m_83040_();
    }

    /** getDrops: loot tables are not read, so no drops by default. */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        return List.of();
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        SoundType soundType;
        boolean requiresCorrectToolForDrops;
        boolean air;
        boolean replaceable;

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties m_60918_(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties m_60999_() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        /** Host side: marks an air block (air, cave air, void air). */
        public Properties air() {
            this.air = true;
            this.replaceable = true;
            return this;
        }

        /** Host side: a placement may replace this block (fluids, plants, snow layers). */
        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }
    }
}

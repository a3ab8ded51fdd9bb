// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    /** Host side: set when the block is registered (vanilla blocks in Blocks, the mod's by the registry). */
    public ResourceLocation registryName;
    /** Host side: set by the BlockItem made for this block. */
    public Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        this.defaultState = f_49792_.m_61090_();
    }

    /** createBlockStateDefinition: subclasses add their properties. */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    /** getStateForPlacement; null refuses the placement. */
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    /** setPlacedBy: the Level (placement by the player) calls it after the state is set. */
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    /** playerWillDestroy: called before a player's break removes the block. */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
    }

    /** getDescriptionId, e.g. "block.minecraft.stone". */
    public String m_7705_() {
        return "block." + registryName.m_135827_() + "." + registryName.m_135815_();
    }

    /** getName: the translatable name. */
    public Component m_49954_() {
        return Component.m_237115_(m_7705_());
    }

    @Override
    public Item m_5456_() {
        return item;
    }

    /** popResource: adds the stack to the level as an item entity at the block's centre. */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack));
    }

    @Override
    public String toString() {
        return "Block{" + registryName + "}";
    }
}

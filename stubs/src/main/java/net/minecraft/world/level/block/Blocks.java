// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The vanilla blocks the mod reads, each a plain Block named "minecraft:<name>" and registered in
 * ForgeRegistries.BLOCKS when this class loads. Only the properties the mod copies are modelled:
 * axis on pillars, facing/half/shape/waterlogged on stairs, type/waterlogged on slabs.
 */
public class Blocks {
    /**
     * Water and lava are plain replaceable blocks here with no state properties, whereas vanilla
     * makes them liquid blocks that carry a level property and fluid behaviour.
     */
    public static final Block f_49990_ = replaceable("water");
    public static final Block f_49991_ = replaceable("lava");
    public static final Block f_49994_ = block("gravel");
    public static final Block f_49999_ = pillar("oak_log");
    public static final Block f_50000_ = pillar("spruce_log");
    public static final Block f_50001_ = pillar("birch_log");
    public static final Block f_50002_ = pillar("jungle_log");
    public static final Block f_50003_ = pillar("acacia_log");
    public static final Block f_50004_ = pillar("dark_oak_log");
    public static final Block f_50005_ = pillar("stripped_spruce_log");
    public static final Block f_50006_ = pillar("stripped_birch_log");
    public static final Block f_50007_ = pillar("stripped_jungle_log");
    public static final Block f_50008_ = pillar("stripped_acacia_log");
    public static final Block f_50009_ = pillar("stripped_dark_oak_log");
    public static final Block f_50010_ = pillar("stripped_oak_log");
    public static final Block f_50011_ = pillar("oak_wood");
    public static final Block f_50012_ = pillar("spruce_wood");
    public static final Block f_50013_ = pillar("birch_wood");
    public static final Block f_50014_ = pillar("jungle_wood");
    public static final Block f_50015_ = pillar("acacia_wood");
    public static final Block f_50016_ = air("air");
    public static final Block f_50034_ = replaceable("grass");
    public static final Block f_50035_ = replaceable("fern");
    public static final Block f_50036_ = replaceable("dead_bush");
    public static final Block f_50041_ = block("white_wool");
    public static final Block f_50043_ = pillar("dark_oak_wood");
    public static final Block f_50050_ = block("oak_leaves");
    public static final Block f_50051_ = block("spruce_leaves");
    public static final Block f_50052_ = block("birch_leaves");
    public static final Block f_50053_ = block("jungle_leaves");
    public static final Block f_50054_ = block("acacia_leaves");
    public static final Block f_50055_ = block("dark_oak_leaves");
    public static final Block f_50069_ = block("stone");
    public static final Block f_50070_ = block("wither_rose");
    public static final Block f_50071_ = block("lily_of_the_valley");
    public static final Block f_50077_ = block("tnt");
    public static final Block f_50078_ = block("bookshelf");
    public static final Block f_50079_ = block("mossy_cobblestone");
    public static final Block f_50086_ = stairs("oak_stairs");
    public static final Block f_50093_ = block("farmland");
    public static final Block f_50095_ = block("oak_sign");
    public static final Block f_50111_ = block("dandelion");
    public static final Block f_50112_ = block("poppy");
    public static final Block f_50113_ = block("blue_orchid");
    public static final Block f_50114_ = block("allium");
    public static final Block f_50115_ = block("azure_bluet");
    public static final Block f_50116_ = block("red_tulip");
    public static final Block f_50117_ = block("orange_tulip");
    public static final Block f_50118_ = block("white_tulip");
    public static final Block f_50119_ = block("pink_tulip");
    public static final Block f_50120_ = block("oxeye_daisy");
    public static final Block f_50121_ = block("cornflower");
    public static final Block f_50122_ = block("granite");
    /**
     * Snow here is always replaceable and has no layers property; in vanilla a snow layer may be
     * replaced by another block only while it is one layer deep.
     */
    public static final Block f_50125_ = replaceable("snow");
    public static final Block f_50126_ = block("ice");
    public static final Block f_50127_ = block("snow_block");
    public static final Block f_50130_ = block("sugar_cane");
    public static final Block f_50132_ = block("oak_fence");
    public static final Block f_50138_ = pillar("polished_basalt");
    public static final Block f_50149_ = block("spruce_sign");
    public static final Block f_50150_ = block("birch_sign");
    public static final Block f_50151_ = block("acacia_sign");
    public static final Block f_50152_ = block("jungle_sign");
    public static final Block f_50153_ = block("dark_oak_sign");
    public static final Block f_50154_ = block("oak_door");
    public static final Block f_50155_ = block("ladder");
    public static final Block f_50158_ = block("oak_wall_sign");
    public static final Block f_50159_ = block("spruce_wall_sign");
    public static final Block f_50160_ = block("birch_wall_sign");
    public static final Block f_50161_ = block("acacia_wall_sign");
    public static final Block f_50162_ = block("jungle_wall_sign");
    public static final Block f_50163_ = block("dark_oak_wall_sign");
    public static final Block f_50167_ = block("oak_pressure_plate");
    public static final Block f_50168_ = block("spruce_pressure_plate");
    public static final Block f_50169_ = block("birch_pressure_plate");
    public static final Block f_50170_ = block("jungle_pressure_plate");
    public static final Block f_50171_ = block("acacia_pressure_plate");
    public static final Block f_50172_ = block("dark_oak_pressure_plate");
    public static final Block f_50191_ = replaceable("vine");
    public static final Block f_50192_ = block("oak_fence_gate");
    public static final Block f_50195_ = block("mycelium");
    public static final Block f_50216_ = block("oak_trapdoor");
    public static final Block f_50217_ = block("spruce_trapdoor");
    public static final Block f_50218_ = block("birch_trapdoor");
    public static final Block f_50219_ = block("jungle_trapdoor");
    public static final Block f_50220_ = block("acacia_trapdoor");
    public static final Block f_50221_ = block("dark_oak_trapdoor");
    public static final Block f_50222_ = block("stone_bricks");
    public static final Block f_50223_ = block("mossy_stone_bricks");
    public static final Block f_50224_ = block("cracked_stone_bricks");
    public static final Block f_50225_ = block("chiseled_stone_bricks");
    public static final Block f_50228_ = block("diorite");
    public static final Block f_50251_ = block("oak_button");
    public static final Block f_50252_ = block("spruce_button");
    public static final Block f_50253_ = block("birch_button");
    public static final Block f_50254_ = block("jungle_button");
    public static final Block f_50269_ = stairs("spruce_stairs");
    public static final Block f_50270_ = stairs("birch_stairs");
    public static final Block f_50271_ = stairs("jungle_stairs");
    public static final Block f_50308_ = block("acacia_button");
    public static final Block f_50309_ = block("dark_oak_button");
    public static final Block f_50334_ = block("andesite");
    public static final Block f_50335_ = pillar("hay_block");
    public static final Block f_50354_ = block("packed_ice");
    public static final Block f_50355_ = block("sunflower");
    public static final Block f_50356_ = block("lilac");
    public static final Block f_50357_ = block("rose_bush");
    public static final Block f_50358_ = block("peony");
    public static final Block f_50359_ = replaceable("tall_grass");
    public static final Block f_50360_ = replaceable("large_fern");
    public static final Block f_50372_ = stairs("acacia_stairs");
    public static final Block f_50373_ = stairs("dark_oak_stairs");
    public static final Block f_50375_ = block("barrier");
    public static final Block f_50398_ = slab("oak_slab");
    public static final Block f_50399_ = slab("spruce_slab");
    public static final Block f_50400_ = slab("birch_slab");
    public static final Block f_50401_ = slab("jungle_slab");
    public static final Block f_50402_ = slab("acacia_slab");
    public static final Block f_50403_ = slab("dark_oak_slab");
    public static final Block f_50440_ = block("grass_block");
    public static final Block f_50474_ = block("spruce_fence_gate");
    public static final Block f_50475_ = block("birch_fence_gate");
    public static final Block f_50476_ = block("jungle_fence_gate");
    public static final Block f_50477_ = block("acacia_fence_gate");
    public static final Block f_50478_ = block("dark_oak_fence_gate");
    public static final Block f_50479_ = block("spruce_fence");
    public static final Block f_50480_ = block("birch_fence");
    public static final Block f_50481_ = block("jungle_fence");
    public static final Block f_50482_ = block("acacia_fence");
    public static final Block f_50483_ = block("dark_oak_fence");
    public static final Block f_50484_ = block("spruce_door");
    public static final Block f_50485_ = block("birch_door");
    public static final Block f_50486_ = block("jungle_door");
    public static final Block f_50487_ = block("acacia_door");
    public static final Block f_50488_ = block("dark_oak_door");
    public static final Block f_50493_ = block("dirt");
    public static final Block f_50546_ = block("coarse_dirt");
    public static final Block f_50547_ = waterlogged("dead_tube_coral_fan");
    public static final Block f_50568_ = block("blue_ice");
    public static final Block f_50571_ = block("bamboo");
    public static final Block f_50577_ = block("dried_kelp_block");
    public static final Block f_50616_ = block("scaffolding");
    public static final Block f_50624_ = block("lectern");
    public static final Block f_50652_ = block("cobblestone");
    public static final Block f_50705_ = block("oak_planks");
    public static final Block f_50716_ = block("target");
    public static final Block f_50730_ = block("blackstone");
    public static final Block f_50731_ = stairs("blackstone_stairs");
    public static final Block f_50733_ = slab("blackstone_slab");
    public static final Block f_50741_ = block("spruce_planks");
    public static final Block f_50742_ = block("birch_planks");
    public static final Block f_50743_ = block("jungle_planks");
    public static final Block f_50744_ = block("acacia_planks");
    public static final Block f_50745_ = block("dark_oak_planks");
    public static final Block f_50746_ = block("oak_sapling");
    public static final Block f_50747_ = block("spruce_sapling");
    public static final Block f_50748_ = block("birch_sapling");
    public static final Block f_50749_ = block("jungle_sapling");
    public static final Block f_50750_ = block("acacia_sapling");
    public static final Block f_50751_ = block("dark_oak_sapling");
    public static final Block f_50752_ = block("bedrock");
    public static final Block f_152470_ = block("azalea_leaves");
    public static final Block f_152471_ = block("flowering_azalea_leaves");
    public static final Block f_152481_ = block("dirt_path");
    public static final Block f_152496_ = block("tuff");
    public static final Block f_152549_ = block("rooted_dirt");
    public static final Block f_152550_ = pillar("deepslate");
    public static final Block f_220831_ = block("mangrove_propagule");
    public static final Block f_220832_ = pillar("mangrove_log");
    public static final Block f_220833_ = block("mangrove_roots");
    public static final Block f_220835_ = pillar("stripped_mangrove_log");
    public static final Block f_220836_ = pillar("mangrove_wood");
    public static final Block f_220838_ = block("mangrove_leaves");
    public static final Block f_220839_ = block("mangrove_wall_sign");
    public static final Block f_220840_ = block("mangrove_pressure_plate");
    public static final Block f_220841_ = block("mangrove_sign");
    public static final Block f_220842_ = block("mangrove_trapdoor");
    public static final Block f_220846_ = block("mangrove_button");
    public static final Block f_220848_ = stairs("mangrove_stairs");
    public static final Block f_220850_ = block("mangrove_fence_gate");
    public static final Block f_220851_ = slab("mangrove_slab");
    public static final Block f_220852_ = block("mangrove_fence");
    public static final Block f_220853_ = block("mangrove_door");
    public static final Block f_220864_ = block("mud");
    public static final Block f_220865_ = block("mangrove_planks");
    public static final Block f_271107_ = block("cherry_wall_sign");
    public static final Block f_271115_ = block("cherry_leaves");
    public static final Block f_271169_ = block("cherry_door");
    public static final Block f_271170_ = pillar("cherry_log");
    public static final Block f_271206_ = stairs("cherry_stairs");
    public static final Block f_271219_ = block("cherry_fence");
    public static final Block f_271227_ = block("cherry_pressure_plate");
    public static final Block f_271274_ = block("cherry_fence_gate");
    public static final Block f_271301_ = slab("cherry_slab");
    public static final Block f_271304_ = block("cherry_planks");
    public static final Block f_271326_ = pillar("stripped_cherry_log");
    public static final Block f_271334_ = block("cherry_sapling");
    public static final Block f_271348_ = pillar("cherry_wood");
    public static final Block f_271350_ = block("cherry_trapdoor");
    public static final Block f_271396_ = block("cherry_button");
    public static final Block f_271516_ = block("cherry_sign");

    /**
     * The stub registers each block in ForgeRegistries.BLOCKS as this class loads and records its
     * name in the host-side registryName field, whereas vanilla registers its blocks into its
     * built-in block registry.
     */
    private static Block register(String name, Block block) {
        block.registryName = new ResourceLocation("minecraft", name);
        ForgeRegistries.BLOCKS.register(block.registryName, block);
        return block;
    }

    /**
     * Blocks made here get empty properties (no hardness, resistance or sound) and no state
     * properties at all, so reading any property of a door, fence, trapdoor, leaves block or sign
     * throws, though the vanilla blocks of those kinds define several.
     */
    private static Block block(String name) {
        return register(name, new Block(BlockBehaviour.Properties.m_284310_()));
    }

    private static Block air(String name) {
        return register(name, new Block(BlockBehaviour.Properties.m_284310_().air()));
    }

    /** Fluids and small plants: a placement may replace them. */
    private static Block replaceable(String name) {
        return register(name, new Block(BlockBehaviour.Properties.m_284310_().replaceable()));
    }

    private static Block pillar(String name) {
        return register(name, new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_()));
    }

    /**
     * Only half and waterlogged get explicit defaults here; facing and shape keep whichever value
     * each property lists first, while vanilla stairs default explicitly to north facing and a
     * straight shape.
     */
    private static Block stairs(String name) {
        return register(name, new Block(BlockBehaviour.Properties.m_284310_()) {
            {
                m_49959_(m_49966_().m_61124_(BlockStateProperties.f_61402_, Half.BOTTOM)
                    .m_61124_(BlockStateProperties.f_61362_, false));
            }

            @Override
            protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
                builder.m_61104_(BlockStateProperties.f_61374_, BlockStateProperties.f_61402_,
                    BlockStateProperties.f_61398_, BlockStateProperties.f_61362_);
            }
        });
    }

    private static Block slab(String name) {
        return register(name, new Block(BlockBehaviour.Properties.m_284310_()) {
            {
                m_49959_(m_49966_().m_61124_(BlockStateProperties.f_61397_, SlabType.BOTTOM)
                    .m_61124_(BlockStateProperties.f_61362_, false));
            }

            @Override
            protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
                builder.m_61104_(BlockStateProperties.f_61397_, BlockStateProperties.f_61362_);
            }
        });
    }

    /** Coral-like: waterlogged, true by default. */
    private static Block waterlogged(String name) {
        // No default state is set here, so waterlogged starts at whichever value the property
        // lists first; vanilla coral fans set waterlogged to true explicitly.
        return register(name, new Block(BlockBehaviour.Properties.m_284310_()) {
            @Override
            protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
                builder.m_61104_(BlockStateProperties.f_61362_);
            }
        });
    }
}

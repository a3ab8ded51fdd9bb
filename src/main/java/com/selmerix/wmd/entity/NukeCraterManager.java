/*
 * Turns one detonation into a job that runs across many server ticks. createCrater builds a
 * CraterData, whose constructor plans the crater's destroy, rim and debris work by chunk and sorts
 * the thermal chunks into inner and outer lists, then stores it in a static map. At the end of
 * each server tick, every active crater first runs entity thermal damage, shockwave damage, early
 * crater vaporization and a batch of biome rewrites. It then advances one phase step: -2 inner
 * thermal, -1 destruction, 0 placement, 1 outer thermal, each capped at a fixed number of chunks
 * per tick. Destruction fills a rim material pool that placement draws from, and thermal
 * conversion rolls against a static table of weighted replacement states that public methods can
 * edit. A crater leaves the map once its outer thermal queue and biome queue are both empty.
 */
package com.selmerix.wmd.entity;

import com.selmerix.wmd.config.NukeConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundChunksBiomesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.PalettedContainerRO;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Forge bus subscription is what calls onServerTick, and every crater advances only through
 * that handler, so without it createCrater would queue work that never runs.
 */
@Mod.EventBusSubscriber
public class NukeCraterManager {
    private static final Logger LOGGER = LogManager.getLogger("NukeCraterManager");
    /**
     * Craters in progress, each stored under a fresh random UUID from createCrater. The keys are
     * never looked up, only iterated, and onServerTick removes an entry through its iterator once
     * processCrater reports the crater finished.
     */
    private static final Map<UUID, CraterData> activeCraters = new HashMap<>();
    /**
     * Budget for the phase loops in processCrater. Only chunks actually handled count, because a
     * chunk already in processedChunks is polled and skipped before the counter is raised.
     */
    private static final int CHUNKS_PER_TICK = 10;
    /**
     * Budget per tick for processThermalFlash. Every polled entity counts, including dead,
     * repeated or out-of-range ones, so a queue of 120 entities takes three ticks.
     */
    private static final int ENTITIES_PER_TICK = 50;
    /**
     * Budget per tick for processBiomeChanges; a chunk that throws still counts, since the counter
     * rises after the per-chunk catch.
     */
    private static final int BIOME_CHUNKS_PER_TICK = 10;

    /**
     * At most one operation is stored per position in ChunkOperations.operations, and each phase
     * applies only some kinds: the thermal phases act on THERMAL_CONVERT and DESTROY, destruction
     * acts only on DESTROY, and placement acts only on PLACE_RIM and PLACE_DEBRIS.
     */
    public enum BlockOperation {
        DESTROY,           // Set to air
        PLACE_RIM,         // Place rim block
        PLACE_DEBRIS,      // Place debris block
        THERMAL_CONVERT    // Convert to burned/destroyed state
    }

    /**
     * Weighted replacement table for one source block. Weights need not sum to 1, because
     * getConversion treats their sum, scaled by a distance multiplier, as the chance that any
     * change happens at all. An entry summing to 0.5 therefore leaves the block as it is half the
     * time, even at full multiplier.
     */
    public static class BlockConversionEntry {
        public final Block sourceBlock;
        /**
         * Keyed by target state, so adding the same target twice replaces its weight rather than
         * adding to it. The HashMap's iteration order decides which slice of the roll each target
         * covers, but only the sizes of the slices affect the odds.
         */
        public final Map<BlockState, Double> conversions;

        public BlockConversionEntry(Block sourceBlock) {
            this.sourceBlock = sourceBlock;
            this.conversions = new HashMap<>();
        }

        /**
         * Stores the state that m_49966_() returns for the block, and returns this so calls chain
         * as in initializeConversions.
         */
        public BlockConversionEntry add(Block targetBlock, double chance) {
            conversions.put(targetBlock.m_49966_(), chance);
            return this;
        }

        public BlockConversionEntry add(BlockState targetState, double chance) {
            conversions.put(targetState, chance);
            return this;
        }

        /**
         * Makes two draws: the first decides whether any conversion happens, and the second picks
         * a target in proportion to its weight. Example for an addStoneConversion entry (0.3, 0.4,
         * 0.15, 0.15, sum 1.0) at multiplier 0.5: totalChance is 0.5, so a first draw above 0.5
         * keeps originalState. Otherwise the second draw lies in [0, 0.5), and the cumulative
         * walk, scaled by the same 0.5, picks a target with the same 0.3 : 0.4 : 0.15 : 0.15 odds.
         */
        public BlockState getConversion(RandomSource random, BlockState originalState, double distanceMultiplier) {
            double totalChance = conversions.values().stream().mapToDouble(Double::doubleValue).sum();

            // Apply distance multiplier to total chance
            totalChance *= distanceMultiplier;

            // When totalChance is 1 or more this test never rejects, so conversion becomes
            // certain. A zero or negative total, as with an empty table, always keeps the state.
            if (totalChance <= 0 || random.m_188500_() > totalChance) {
                return originalState;
            }

            double roll = random.m_188500_() * totalChance;
            double currentChance = 0.0;

            for (Map.Entry<BlockState, Double> entry : conversions.entrySet()) {
                // Each weight is scaled by the same multiplier, so the final cumulative value
                // equals totalChance. The roll therefore falls inside some slice, apart from
                // floating-point rounding.
                currentChance += entry.getValue() * distanceMultiplier;
                if (roll <= currentChance) {
                    BlockState result = entry.getKey();
                    // When both blocks are RotatedPillarBlock, the result takes the f_55923_ value
                    // of originalState. A log mapped to itself arrives as its m_49966_() state, so
                    // it comes back equal to originalState and processChunkThermal then skips the
                    // write.
                    if (originalState.m_60734_() instanceof RotatedPillarBlock &&
                            result.m_60734_() instanceof RotatedPillarBlock) {
                        return result.m_61124_(RotatedPillarBlock.f_55923_,
                                originalState.m_61143_(RotatedPillarBlock.f_55923_));
                    }
                    return result;
                }
            }

            // Reached only when rounding leaves the last cumulative sum just below the roll; the
            // block then stays unchanged.
            return originalState;
        }
    }

    /**
     * Keyed by Block, so every state of a block shares one entry. It is filled by the static block
     * below and can be edited at run time through addThermalConversion and clearThermalConversion.
     * processChunkThermal reads it by m_60734_() of the current state and leaves blocks with no
     * entry alone.
     */
    private static final Map<Block, BlockConversionEntry> THERMAL_CONVERSIONS = new HashMap<>();

    static {
        initializeConversions();
    }

    /**
     * Each helper calls put, so listing a block again later would replace its earlier entry
     * instead of merging weights. The groups differ only in the targets and weights the helpers
     * supply.
     */
    private static void initializeConversions() {
        // === LOGS ===
        addLogConversion(Blocks.f_49999_);
        addLogConversion(Blocks.f_50000_);
        addLogConversion(Blocks.f_50001_);
        addLogConversion(Blocks.f_50002_);
        addLogConversion(Blocks.f_50003_);
        addLogConversion(Blocks.f_50004_);
        addLogConversion(Blocks.f_220832_);
        addLogConversion(Blocks.f_271170_);
        addLogConversion(Blocks.f_50010_);
        addLogConversion(Blocks.f_50005_);
        addLogConversion(Blocks.f_50006_);
        addLogConversion(Blocks.f_50007_);
        addLogConversion(Blocks.f_50008_);
        addLogConversion(Blocks.f_50009_);
        addLogConversion(Blocks.f_220835_);
        addLogConversion(Blocks.f_271326_);
        addLogConversion(Blocks.f_50011_);
        addLogConversion(Blocks.f_50012_);
        addLogConversion(Blocks.f_50013_);
        addLogConversion(Blocks.f_50014_);
        addLogConversion(Blocks.f_50015_);
        addLogConversion(Blocks.f_50043_);
        addLogConversion(Blocks.f_220836_);
        addLogConversion(Blocks.f_271348_);

        // === LEAVES ===
        addLeavesConversion(Blocks.f_50050_);
        addLeavesConversion(Blocks.f_50051_);
        addLeavesConversion(Blocks.f_50052_);
        addLeavesConversion(Blocks.f_50053_);
        addLeavesConversion(Blocks.f_50054_);
        addLeavesConversion(Blocks.f_50055_);
        addLeavesConversion(Blocks.f_220838_);
        addLeavesConversion(Blocks.f_271115_);
        addLeavesConversion(Blocks.f_152470_);
        addLeavesConversion(Blocks.f_152471_);

        // === FOLIAGE ===
        addFoliageConversion(Blocks.f_50034_);
        addFoliageConversion(Blocks.f_50359_);
        addFoliageConversion(Blocks.f_50035_);
        addFoliageConversion(Blocks.f_50360_);
        addFoliageConversion(Blocks.f_50112_);
        addFoliageConversion(Blocks.f_50111_);
        addFoliageConversion(Blocks.f_50113_);
        addFoliageConversion(Blocks.f_50114_);
        addFoliageConversion(Blocks.f_50115_);
        addFoliageConversion(Blocks.f_50116_);
        addFoliageConversion(Blocks.f_50117_);
        addFoliageConversion(Blocks.f_50118_);
        addFoliageConversion(Blocks.f_50119_);
        addFoliageConversion(Blocks.f_50120_);
        addFoliageConversion(Blocks.f_50121_);
        addFoliageConversion(Blocks.f_50071_);
        addFoliageConversion(Blocks.f_50070_);
        addFoliageConversion(Blocks.f_50355_);
        addFoliageConversion(Blocks.f_50356_);
        addFoliageConversion(Blocks.f_50357_);
        addFoliageConversion(Blocks.f_50358_);
        addFoliageConversion(Blocks.f_50746_);
        addFoliageConversion(Blocks.f_50747_);
        addFoliageConversion(Blocks.f_50748_);
        addFoliageConversion(Blocks.f_50749_);
        addFoliageConversion(Blocks.f_50750_);
        addFoliageConversion(Blocks.f_50751_);
        addFoliageConversion(Blocks.f_220831_);
        addFoliageConversion(Blocks.f_271334_);

        // === SPECIAL CONVERSIONS ===
        THERMAL_CONVERSIONS.put(Blocks.f_50571_, new BlockConversionEntry(Blocks.f_50571_)
                .add(Blocks.f_50016_, 1.0));
        // Single-target entries with weight 1.0 convert with a probability equal to the distance
        // multiplier. That means certain within 10% of thermalRadius, 50% between 40% and 60%, and
        // 10% at 80% or more.
        THERMAL_CONVERSIONS.put(Blocks.f_50130_, new BlockConversionEntry(Blocks.f_50130_)
                .add(Blocks.f_50016_, 1.0));

        // The weights 0.3 + 0.3 + 0.2 + 0.2 sum to 1.0, so once a conversion is chosen the four
        // targets come up in those proportions.
        THERMAL_CONVERSIONS.put(Blocks.f_50440_, new BlockConversionEntry(Blocks.f_50440_)
                .add(Blocks.f_50546_, 0.3).add(Blocks.f_152549_, 0.3).add(Blocks.f_152496_, 0.2).add(Blocks.f_50493_, 0.2));

        THERMAL_CONVERSIONS.put(Blocks.f_152481_, new BlockConversionEntry(Blocks.f_152481_)
                .add(Blocks.f_50546_, 0.3).add(Blocks.f_152549_, 0.3).add(Blocks.f_152496_, 0.2).add(Blocks.f_50493_, 0.2));

        THERMAL_CONVERSIONS.put(Blocks.f_50093_, new BlockConversionEntry(Blocks.f_50093_)
                .add(Blocks.f_50546_, 0.3).add(Blocks.f_152549_, 0.3).add(Blocks.f_152496_, 0.2).add(Blocks.f_50493_, 0.2));

        THERMAL_CONVERSIONS.put(Blocks.f_220864_, new BlockConversionEntry(Blocks.f_220864_)
                .add(Blocks.f_50546_, 0.6).add(Blocks.f_50493_, 0.3).add(Blocks.f_152496_, 0.1));

        // The block lists itself with weight 0.6, so 60% of chosen conversions produce the block's
        // own m_49966_() state. processChunkThermal writes nothing when that equals the current
        // state.
        THERMAL_CONVERSIONS.put(Blocks.f_50069_, new BlockConversionEntry(Blocks.f_50069_)
                .add(Blocks.f_50069_, 0.6).add(Blocks.f_152496_, 0.2).add(Blocks.f_50334_, 0.15).add(Blocks.f_152550_, 0.05));

        // Each of these gets the shared table from addStoneConversion. f_50652_ and f_50334_ are
        // sources here and also targets inside that table.
        addStoneConversion(Blocks.f_50228_);
        addStoneConversion(Blocks.f_50122_);
        addStoneConversion(Blocks.f_50334_);
        addStoneConversion(Blocks.f_50652_);
        addStoneConversion(Blocks.f_50079_);
        addStoneConversion(Blocks.f_50222_);
        addStoneConversion(Blocks.f_50223_);
        addStoneConversion(Blocks.f_50224_);
        addStoneConversion(Blocks.f_50225_);

        // === WOOD BLOCKS ===
        addWoodConversion(Blocks.f_50705_);
        addWoodConversion(Blocks.f_50741_);
        addWoodConversion(Blocks.f_50742_);
        addWoodConversion(Blocks.f_50743_);
        addWoodConversion(Blocks.f_50744_);
        addWoodConversion(Blocks.f_50745_);
        addWoodConversion(Blocks.f_220865_);
        addWoodConversion(Blocks.f_271304_);

        // === WOOD STAIRS & SLABS ===
        addWoodStairsConversion(Blocks.f_50086_, Blocks.f_50731_);
        // Every wood stairs block maps to the same second argument, f_50731_.
        // addWoodStairsConversion gives it weight 0.7, the stairs block itself 0.2 and f_50016_
        // 0.1.
        addWoodStairsConversion(Blocks.f_50269_, Blocks.f_50731_);
        addWoodStairsConversion(Blocks.f_50270_, Blocks.f_50731_);
        addWoodStairsConversion(Blocks.f_50271_, Blocks.f_50731_);
        addWoodStairsConversion(Blocks.f_50372_, Blocks.f_50731_);
        addWoodStairsConversion(Blocks.f_50373_, Blocks.f_50731_);
        addWoodStairsConversion(Blocks.f_220848_, Blocks.f_50731_);
        addWoodStairsConversion(Blocks.f_271206_, Blocks.f_50731_);

        // Slabs follow the same 0.7 / 0.2 / 0.1 split as stairs, all toward f_50733_.
        addWoodSlabConversion(Blocks.f_50398_, Blocks.f_50733_);
        addWoodSlabConversion(Blocks.f_50399_, Blocks.f_50733_);
        addWoodSlabConversion(Blocks.f_50400_, Blocks.f_50733_);
        addWoodSlabConversion(Blocks.f_50401_, Blocks.f_50733_);
        addWoodSlabConversion(Blocks.f_50402_, Blocks.f_50733_);
        addWoodSlabConversion(Blocks.f_50403_, Blocks.f_50733_);
        addWoodSlabConversion(Blocks.f_220851_, Blocks.f_50733_);
        addWoodSlabConversion(Blocks.f_271301_, Blocks.f_50733_);

        // === BLOCKS THAT ARE REMOVED ===
        addAirConversion(Blocks.f_50216_);
        // Every block in this run maps only to f_50016_ with weight 1.0, so its chance of removal
        // equals the distance multiplier, e.g. 0.9 at a normalized distance of 0.2.
        addAirConversion(Blocks.f_50217_);
        addAirConversion(Blocks.f_50218_);
        addAirConversion(Blocks.f_50219_);
        addAirConversion(Blocks.f_50220_);
        addAirConversion(Blocks.f_50221_);
        addAirConversion(Blocks.f_220842_);
        addAirConversion(Blocks.f_271350_);
        addAirConversion(Blocks.f_50132_);
        addAirConversion(Blocks.f_50479_);
        addAirConversion(Blocks.f_50480_);
        addAirConversion(Blocks.f_50481_);
        addAirConversion(Blocks.f_50482_);
        addAirConversion(Blocks.f_50483_);
        addAirConversion(Blocks.f_220852_);
        addAirConversion(Blocks.f_271219_);
        addAirConversion(Blocks.f_50192_);
        addAirConversion(Blocks.f_50474_);
        addAirConversion(Blocks.f_50475_);
        addAirConversion(Blocks.f_50476_);
        addAirConversion(Blocks.f_50477_);
        addAirConversion(Blocks.f_50478_);
        addAirConversion(Blocks.f_220850_);
        addAirConversion(Blocks.f_271274_);
        addAirConversion(Blocks.f_50154_);
        addAirConversion(Blocks.f_50484_);
        addAirConversion(Blocks.f_50485_);
        addAirConversion(Blocks.f_50486_);
        addAirConversion(Blocks.f_50487_);
        addAirConversion(Blocks.f_50488_);
        addAirConversion(Blocks.f_220853_);
        addAirConversion(Blocks.f_271169_);
        addAirConversion(Blocks.f_50251_);
        addAirConversion(Blocks.f_50252_);
        addAirConversion(Blocks.f_50253_);
        addAirConversion(Blocks.f_50254_);
        addAirConversion(Blocks.f_50308_);
        addAirConversion(Blocks.f_50309_);
        addAirConversion(Blocks.f_220846_);
        addAirConversion(Blocks.f_271396_);
        addAirConversion(Blocks.f_50167_);
        addAirConversion(Blocks.f_50168_);
        addAirConversion(Blocks.f_50169_);
        addAirConversion(Blocks.f_50170_);
        addAirConversion(Blocks.f_50171_);
        addAirConversion(Blocks.f_50172_);
        addAirConversion(Blocks.f_220840_);
        addAirConversion(Blocks.f_271227_);
        addAirConversion(Blocks.f_50095_);
        addAirConversion(Blocks.f_50149_);
        addAirConversion(Blocks.f_50150_);
        addAirConversion(Blocks.f_50152_);
        addAirConversion(Blocks.f_50151_);
        addAirConversion(Blocks.f_50153_);
        addAirConversion(Blocks.f_220841_);
        addAirConversion(Blocks.f_271516_);
        addAirConversion(Blocks.f_50158_);
        addAirConversion(Blocks.f_50159_);
        addAirConversion(Blocks.f_50160_);
        addAirConversion(Blocks.f_50162_);
        addAirConversion(Blocks.f_50161_);
        addAirConversion(Blocks.f_50163_);
        addAirConversion(Blocks.f_220839_);
        addAirConversion(Blocks.f_271107_);
        addAirConversion(Blocks.f_50155_);
        addAirConversion(Blocks.f_50127_);
        addAirConversion(Blocks.f_50125_);
    }

    /**
     * A log converts to f_50138_ with weight 0.8 or to its own m_49966_() state with 0.2.
     * getConversion carries the second result back to the log's f_55923_ value, so that case ends
     * with no write.
     */
    private static void addLogConversion(Block log) {
        THERMAL_CONVERSIONS.put(log, new BlockConversionEntry(log)
                .add(Blocks.f_50138_, 0.8)
                .add(log, 0.2)
        );
    }

    /**
     * An even split between f_220833_ and f_50016_, so at multiplier 1 a leaves block is always
     * replaced, half the time by each.
     */
    private static void addLeavesConversion(Block leaves) {
        THERMAL_CONVERSIONS.put(leaves, new BlockConversionEntry(leaves)
                .add(Blocks.f_220833_, 0.5)
                .add(Blocks.f_50016_, 0.5)
        );
    }

    /**
     * The second target is f_50547_ with f_61362_ forced to false, added as a full state so that
     * property survives. The weights 0.4 / 0.3 / 0.3 sum to 1.
     */
    private static void addFoliageConversion(Block foliage) {
        THERMAL_CONVERSIONS.put(foliage, new BlockConversionEntry(foliage)
                .add(Blocks.f_50036_, 0.4)
                .add(Blocks.f_50547_.m_49966_().m_61124_(BlockStateProperties.f_61362_, false), 0.3)
                .add(Blocks.f_50016_, 0.3)
        );
    }

    /**
     * The stone itself keeps 0.3 of chosen conversions, f_50652_ takes 0.4, and f_50334_ and
     * f_152496_ take 0.15 each.
     */
    private static void addStoneConversion(Block stone) {
        THERMAL_CONVERSIONS.put(stone, new BlockConversionEntry(stone)
                .add(stone, 0.3)
                .add(Blocks.f_50652_, 0.4)
                .add(Blocks.f_50334_, 0.15)
                .add(Blocks.f_152496_, 0.15)
        );
    }

    /**
     * Weight 0.7 goes toward f_50730_ and 0.3 back to the same block, summing to 1.
     */
    private static void addWoodConversion(Block wood) {
        THERMAL_CONVERSIONS.put(wood, new BlockConversionEntry(wood)
                .add(Blocks.f_50730_, 0.7)
                .add(wood, 0.3)
        );
    }

    private static void addWoodStairsConversion(Block woodStairs, Block blackstoneStairs) {
        THERMAL_CONVERSIONS.put(woodStairs, new BlockConversionEntry(woodStairs)
                .add(blackstoneStairs, 0.7)
                .add(woodStairs, 0.2)
                .add(Blocks.f_50016_, 0.1)
        );
    }

    private static void addWoodSlabConversion(Block woodSlab, Block blackstoneSlab) {
        THERMAL_CONVERSIONS.put(woodSlab, new BlockConversionEntry(woodSlab)
                .add(blackstoneSlab, 0.7)
                .add(woodSlab, 0.2)
                .add(Blocks.f_50016_, 0.1)
        );
    }

    private static void addAirConversion(Block block) {
        THERMAL_CONVERSIONS.put(block, new BlockConversionEntry(block)
                .add(Blocks.f_50016_, 1.0)
        );
    }

    /**
     * Requests the chunk at status f_62326_ with the final flag set to true, and casts the result
     * to LevelChunk. Any exception, including a failed cast, is logged and turned into null. Every
     * caller then skips the whole chunk for that phase without retrying it.
     */
    private static LevelChunk loadChunkForConversion(ServerLevel level, ChunkPos chunkPos) {
        try {
            // Try to get chunk, generating if needed
            return (LevelChunk) level.m_6522_(chunkPos.f_45578_, chunkPos.f_45579_, ChunkStatus.f_62326_, true);
        } catch (Exception e) {
            LOGGER.error("Failed to load chunk {} for conversion: {}", chunkPos, e.getMessage());
            return null;
        }
    }

    /**
     * Writes the state with flag value 11. Only if the write reports success does it pass the
     * position to m_7174_, reached through m_7726_().m_7827_(). Exceptions are logged and reported
     * as false, and destroyBlockAtPositionWithLighting forwards this result to its callers.
     */
    private static boolean setBlockWithLighting(ServerLevel level, BlockPos pos, BlockState newState) {
        try {
            // Set the block
            boolean success = level.m_7731_(pos, newState, 11);

            if (success) {
                // Update lighting for the changed block
                level.m_7726_().m_7827_().m_7174_(pos);
            }

            return success;
        } catch (Exception e) {
            LOGGER.error("Failed to set block with lighting at {}: {}", pos, e.getMessage());
            return false;
        }
    }

    /**
     * Used by the chunk-processing methods once more than 50 positions (thermal) or 100
     * (destruction) changed in a chunk. It calls m_9335_ with true for the column, then m_6191_
     * with false for every section y from m_151560_() up to, but not including, m_151561_(). It
     * then marks the chunk with m_8092_(true). Any exception is logged and dropped, so processing
     * continues.
     */
    private static void notifyClientsChunkConverted(ServerLevel level, ChunkPos chunkPos, LevelChunk chunk) {
        try {
            LevelLightEngine lightEngine = level.m_5518_();
            lightEngine.m_9335_(chunkPos, true);
            for (int y = level.m_151560_(); y < level.m_151561_(); y++) {
                SectionPos sectionPos = SectionPos.m_123196_(chunkPos, y);
                lightEngine.m_6191_(sectionPos, false);
            }

            chunk.m_8092_(true);
        } catch (Exception e) {
            LOGGER.error("Failed to notify clients of chunk conversion: {}", e.getMessage());
        }
    }

    /**
     * Only the emptiness of convertedPositions is used; the positions themselves are never read.
     * The chunk is fetched with m_6325_ and marked with m_8092_(true), and any exception is logged
     * and swallowed.
     */
    private static void notifyClientsSectionConverted(ServerLevel level, ChunkPos chunkPos, Set<BlockPos> convertedPositions) {
        try {
            if (convertedPositions.isEmpty()) return;

            LevelChunk chunk = level.m_6325_(chunkPos.f_45578_, chunkPos.f_45579_);
            chunk.m_8092_(true);
        } catch (Exception e) {
            LOGGER.error("Failed to send section updates: {}", e.getMessage());
        }
    }

    /**
     * Per-chunk plan, built either during construction (crater, rim, debris) or on demand
     * (thermal). operations says what to do at each position, and blocksToPlace carries the state
     * for the placement kinds. The add methods below fill both maps, and the process methods of
     * the outer class read them.
     */
    public static class ChunkOperations {
        public final ChunkPos chunkPos;
        public final Map<BlockPos, BlockOperation> operations;
        public final Map<BlockPos, BlockState> blocksToPlace;

        public ChunkOperations(ChunkPos chunkPos) {
            this.chunkPos = chunkPos;
            this.operations = new HashMap<>();
            this.blocksToPlace = new HashMap<>();
        }

        /**
         * Overwrites whatever operation the position had, so destruction wins over any earlier
         * plan for the same spot.
         */
        public void addDestruction(BlockPos pos) {
            operations.put(pos, BlockOperation.DESTROY);
        }

        /**
         * The operation is set only when absent, but the state is always recorded. A repeated rim
         * call for one position therefore keeps PLACE_RIM with the later state, and if the
         * position was already DESTROY the recorded state is never used.
         */
        public void addRimPlacement(BlockPos pos, BlockState state) {
            operations.putIfAbsent(pos, BlockOperation.PLACE_RIM);
            blocksToPlace.put(pos, state);
        }

        /**
         * Follows the same rule as addRimPlacement. If the position already holds PLACE_RIM, the
         * operation stays PLACE_RIM but blocksToPlace now holds the debris state, so
         * processChunkPlacement places that debris state through the rim path.
         */
        public void addDebrisPlacement(BlockPos pos, BlockState state) {
            operations.putIfAbsent(pos, BlockOperation.PLACE_DEBRIS);
            blocksToPlace.put(pos, state);
        }

        /**
         * Overwrites like addDestruction. calculateThermalChunkOnDemand flags each position at
         * most once, choosing either this or addDestruction.
         */
        public void addThermalFlag(BlockPos pos) {
            operations.put(pos, BlockOperation.THERMAL_CONVERT);
        }

        /**
         * Counts operations only. Every key in blocksToPlace is also in operations, because both
         * placement add methods write both maps.
         */
        public boolean isEmpty() {
            return operations.isEmpty();
        }

        public int size() {
            return operations.size();
        }
    }

    /**
     * Holds everything one detonation needs: geometry fixed at construction, the queues each phase
     * drains, the per-entity hit sets and the rim material pool. The constructor plans all crater
     * work up front, and processCrater then changes currentPhase, ticksActive and the queues once
     * per server tick.
     */
    public static class CraterData {

        public final ServerLevel level;
        public final Vec3 center;
        public final double maxRadius;
        public final double coreRadius;
        public final double craterDepth;
        public final double rimHeight;
        public final double yieldKT;
        public final int surfaceY;
        public final double thermalRadius;

        /**
         * Drained twice: first with the crater's DESTROY plans in phase -1, then, after
         * refillQueueForPlacement refills it, with rim and debris plans in phase 0.
         */
        public final Queue<ChunkOperations> chunksToProcess;
        /**
         * Chunks already handled in the current phase. processCrater clears it at each phase
         * change so the next phase can visit the same chunks.
         */
        public final Set<ChunkPos> processedChunks;

        /**
         * Phase order is -2 inner thermal, -1 destruction, 0 placement, 1 outer thermal.
         * processCrater only moves it forward, one step at a time, when the active queue is empty.
         */
        public int currentPhase = -2;
        /**
         * Raised at the start of each processCrater call, so the first tick sees 1. It drives the
         * shockwave clock (ticksActive / 20.0 seconds) and the five-tick window of
         * vaporizeEntitiesInCraterZone.
         */
        public int ticksActive = 0;
        /**
         * Wall-clock start time, compared with ticksActive / 20 when phase 1 finishes so lag can
         * be logged.
         */
        public final long startTimeMs; // For measuring actual vs expected time

        /**
         * processChunkDestruction adds one Block per destroyed solid position, up to 1000 entries.
         * getRimBlockStateFromPool samples it uniformly, so repeated blocks weight the draw. The
         * pool is still empty while the constructor runs calculateRimOperations, so those planned
         * states come from the fallback pair.
         */
        final List<Block> rimMaterialPool = new ArrayList<>();
        /**
         * UUIDs that have already taken thermal damage. An entity is added before damage is
         * applied, so it is hit at most once per crater.
         */
        private final Set<UUID> entitiesHitByThermal = new HashSet<>();
        /**
         * Applies the same once-only rule to the shockwave, which is needed because consecutive
         * damage rings overlap by four blocks.
         */
        private final Set<UUID> entitiesHitByShockwave = new HashSet<>();
        /**
         * Radius of the previous tick's wavefront. The next damage ring's inner edge sits two
         * blocks inside it, so no radius between ticks is skipped.
         */
        private double prevShockwaveRadius = 0.0;


        /**
         * Snapshot taken on the first processThermalFlash call; entities that enter the area later
         * are never added.
         */
        private final Queue<LivingEntity> entitiesForThermalProcessing = new LinkedList<>();
        private boolean thermalEntityListBuilt = false;

        /**
         * Chunks whose centers lie within rimOuterRadius + 22 of the crater center; phase -2
         * converts them before any crater destruction.
         */
        private final Queue<ChunkPos> innerThermalChunkPositions = new LinkedList<>();  // Crater zone
        /**
         * The remaining thermal chunks, converted in phase 1 after placement.
         */
        private final Queue<ChunkPos> outerThermalChunkPositions = new LinkedList<>();  // Outer zone
        /**
         * processBiomeChanges drains this every tick, whatever the phase, and phase 1 also waits
         * for it to empty before the crater finishes.
         */
        private final Queue<ChunkPos> biomeChunkPositions = new LinkedList<>();
        private boolean biomeQueueBuilt = false;

        /**
         * Planning runs inside the constructor, on the calling thread.
         * calculateLightweightOperations reads the block state of every position in the crater
         * box, which for maxRadius 270 is about 649 by 649 columns, plus the rim columns.
         */
        public CraterData(ServerLevel level, Vec3 center, double scale, double yieldKT) {
            this.level = level;
            this.center = center;
            this.yieldKT = yieldKT;
            this.startTimeMs = System.currentTimeMillis();

            // maxRadius caps scale * 18 at 1000 before the 1.5 factor, so it never exceeds 1500.
            // Example with scale 10: min(180, 1000) * 1.5 = 270, which gives coreRadius 189,
            // craterDepth 148.5 and rimHeight max(3, 270 * 0.12) = 32.4.
            this.maxRadius = Math.min(scale * 18.0, 1000.0) * 1.5;
            this.coreRadius = maxRadius * 0.7;
            this.craterDepth = maxRadius * 0.55;
            this.rimHeight = Math.max(3.0, maxRadius * 0.08 * 1.5);
            // The cast truncates toward zero, so a center y of -3.7 gives -3 rather than -4. Every
            // crater and rim height is measured from this integer.
            this.surfaceY = (int) center.f_82480_;
            // Sets the reach of block conversion, biome rewriting and entity thermal damage,
            // independently of maxRadius. If it is no larger than maxRadius * 1.25, every thermal
            // chunk lands in the inner queue.
            this.thermalRadius = NukeConfig.getThermalRadius(yieldKT);

            this.chunksToProcess = new LinkedList<>();
            this.processedChunks = new HashSet<>();

            calculateLightweightOperations();
        }

        /**
         * Runs once, from the constructor. The thermal chunk lists are built first and read no
         * blocks. The crater, rim and debris plans then share one map keyed by chunk.
         */
        private void calculateLightweightOperations() {
            calculateThermalChunkPositions();

            // Calculate crater operations
            Map<ChunkPos, ChunkOperations> craterChunkMap = new HashMap<>();
            calculateCraterOperations(craterChunkMap);
            // Rim and debris entries are added after crater entries and never replace one, so a
            // position planned as DESTROY is still cleared by phase -1, which applies only DESTROY
            // entries.
            calculateRimOperations(craterChunkMap);
            calculateDebrisOperations(craterChunkMap);

            // Convert crater chunks to queue with sorting
            List<ChunkOperations> sortedCraterChunks = new ArrayList<>(craterChunkMap.values());
            sortedCraterChunks.removeIf(ChunkOperations::isEmpty);

            // Sort by distance to center (closest first for destruction)
            sortedCraterChunks.sort((a, b) -> {
                double distA = getChunkDistance(a.chunkPos);
                double distB = getChunkDistance(b.chunkPos);
                return Double.compare(distA, distB);
            });

            // The list was sorted above by chunk-center distance, closest first, so phase -1
            // clears the middle of the crater before its edges.
            chunksToProcess.addAll(sortedCraterChunks);

            LOGGER.info("Crater: {} inner, {} outer, {} crater chunks",
                    innerThermalChunkPositions.size(), outerThermalChunkPositions.size(),
                    chunksToProcess.size());
        }

        /**
         * The candidate square spans floor((center ± thermalRadius) / 16) in chunk coordinates,
         * and the floor keeps negative coordinates right: center x -5 with thermalRadius 100 gives
         * chunks -7 through 5. Inside that square a chunk is kept when its center lies within
         * thermalRadius + 22. Chunks outside the square are never tested, so the buffer only
         * reaches into the square.
         */
        private void calculateThermalChunkPositions() {
            double rimOuterRadius = maxRadius * 1.25;
            int chunkMinX = (int) Math.floor((center.f_82479_ - thermalRadius) / 16.0);
            int chunkMaxX = (int) Math.floor((center.f_82479_ + thermalRadius) / 16.0);
            int chunkMinZ = (int) Math.floor((center.f_82481_ - thermalRadius) / 16.0);
            int chunkMaxZ = (int) Math.floor((center.f_82481_ + thermalRadius) / 16.0);

            Set<ChunkPos> innerChunkPositions = new HashSet<>();
            Set<ChunkPos> outerChunkPositions = new HashSet<>();

            // Find all chunk positions that overlap the thermal radius circle
            for (int chunkX = chunkMinX; chunkX <= chunkMaxX; chunkX++) {
                for (int chunkZ = chunkMinZ; chunkZ <= chunkMaxZ; chunkZ++) {
                    ChunkPos chunkPos = new ChunkPos(chunkX, chunkZ);

                    // Check if this chunk is anywhere near the thermal radius
                    double chunkCenterX = chunkX * 16 + 8;
                    double chunkCenterZ = chunkZ * 16 + 8;
                    double chunkDistance = Math.sqrt(
                            (chunkCenterX - center.f_82479_) * (chunkCenterX - center.f_82479_) +
                                    (chunkCenterZ - center.f_82481_) * (chunkCenterZ - center.f_82481_));

                    // Add 22 blocks buffer - account for corners and irregular blast radius
                    if (chunkDistance <= thermalRadius + 22.0) {
                        // Chunks that overlap with or are right at the rim edge -> inner queue
                        if (chunkDistance <= rimOuterRadius + 22.0) {
                            // A chunk is inner when its center is within rimOuterRadius + 22.
                            // Example with maxRadius 270 (rimOuterRadius 337.5): a chunk centered
                            // 350 blocks away is inner, while one at 400 is outer, provided
                            // thermalRadius + 22 reaches it.
                            innerChunkPositions.add(chunkPos);
                        } else {
                            // Chunks that are purely in the outlying area -> outer queue
                            outerChunkPositions.add(chunkPos);
                        }
                    }
                }
            }

            // Convert to queues with sorting
            List<ChunkPos> sortedInner = new ArrayList<>(innerChunkPositions);
            // Both lists are sorted closest first, so thermal work spreads outward. The Sets above
            // ensure each chunk appears only once.
            sortedInner.sort((a, b) -> {
                double distA = getChunkDistance(a);
                double distB = getChunkDistance(b);
                return Double.compare(distA, distB);
            });

            List<ChunkPos> sortedOuter = new ArrayList<>(outerChunkPositions);
            sortedOuter.sort((a, b) -> {
                double distA = getChunkDistance(a);
                double distB = getChunkDistance(b);
                return Double.compare(distA, distB);
            });

            innerThermalChunkPositions.addAll(sortedInner);
            outerThermalChunkPositions.addAll(sortedOuter);
        }

        /**
         * Builds the thermal plan for one chunk only when phase -2 or 1 reaches it, so at most one
         * chunk's plan exists at a time. Columns are tested by horizontal distance only. Every y
         * from center - 30 to center + 100 (131 levels) inside thermalRadius gets an operation, up
         * to 16 * 16 * 131 = 33,536 entries for a fully covered chunk.
         */
        private ChunkOperations calculateThermalChunkOnDemand(ChunkPos chunkPos) {
            ChunkOperations chunkOps = new ChunkOperations(chunkPos);

            int chunkStartX = chunkPos.f_45578_ * 16;
            int chunkStartZ = chunkPos.f_45579_ * 16;
            int chunkEndX = chunkStartX + 15;
            int chunkEndZ = chunkStartZ + 15;
            // The y band is fixed relative to the center and does not depend on craterDepth or
            // world height.
            int minY = (int)(center.f_82480_ - 30);
            int maxY = (int)(center.f_82480_ + 100);

            // This is 5% of thermalRadius, e.g. 25 blocks for a radius of 500. processThermalFlash
            // and processChunkThermal recompute the same figure.
            double vaporizationRadius = thermalRadius * 0.05;

            for (int x = chunkStartX; x <= chunkEndX; x++) {
                for (int z = chunkStartZ; z <= chunkEndZ; z++) {
                    for (int y = minY; y <= maxY; y++) {
                        BlockPos pos = new BlockPos(x, y, z);

                        double distance = Math.sqrt(
                                (x - center.f_82479_) * (x - center.f_82479_) +
                                        (z - center.f_82481_) * (z - center.f_82481_));

                        if (distance > thermalRadius) continue;

                        // If within vaporization radius and block is flammable/vegetation, mark for CLEAR
                        if (distance <= vaporizationRadius) {
                            // Block states are read only inside the vaporization radius. Outside
                            // it the flag is set without a read, and processChunkThermal decides
                            // at apply time, skipping positions whose state passes m_60795_().
                            BlockState state = level.m_8055_(pos);
                            if (!state.m_60795_() && isBurnableOrVaporizableBlock(state)) {
                                chunkOps.addDestruction(pos);
                                continue;
                            }
                        }

                        // All other blocks within thermal radius get THERMAL_CONVERT flag
                        chunkOps.addThermalFlag(pos);
                    }
                }
            }

            return chunkOps;
        }

        /**
         * Partly matches substrings of the description id m_7705_() (block.minecraft.white_wool), so
         * any block whose id contains one of the fragments counts, whatever the game's language.
         */
        public boolean isBurnableOrVaporizableBlock(BlockState state) {
            // The checks run in order and stop at the first true: isVegetation, then isWoodType,
            // then the exact-block and substring list below.
            if (isVegetation(state)) return true;
            if (isWoodType(state)) return true;

            return state.m_60713_(Blocks.f_50077_) ||
                    state.m_60734_().m_7705_().contains("wool") ||
                    state.m_60734_().m_7705_().contains("carpet") ||
                    state.m_60734_().m_7705_().contains("bed") ||
                    state.m_60713_(Blocks.f_50335_) ||
                    state.m_60713_(Blocks.f_50577_) ||
                    state.m_60713_(Blocks.f_50078_) ||
                    state.m_60713_(Blocks.f_50624_) ||
                    state.m_60713_(Blocks.f_50616_) ||
                    state.m_60713_(Blocks.f_50716_) ||
                    state.m_60734_().m_7705_().contains("banner");
        }

        /**
         * Mixes substring tests on m_7705_() with exact block checks. The bare "log" fragment
         * matches that text anywhere in the id, unlike the "_log" that isVegetationBlock uses.
         */
        public boolean isVegetation(BlockState state) {
            return state.m_60734_().m_7705_().contains("leaves") ||
                    state.m_60734_().m_7705_().contains("log") ||
                    isSmallFoliage(state) ||
                    state.m_60713_(Blocks.f_50571_) ||
                    state.m_60713_(Blocks.f_50130_) ||
                    state.m_60734_().m_7705_().contains("sapling");
        }

        /**
         * Matching is by substring only: every block whose m_7705_() contains one of these fragments
         * qualifies. "trapdoor" is already covered by "door".
         */
        public boolean isWoodType(BlockState state) {
            return state.m_60734_().m_7705_().contains("planks") ||
                    state.m_60734_().m_7705_().contains("wood") ||
                    state.m_60734_().m_7705_().contains("fence") ||
                    state.m_60734_().m_7705_().contains("door") ||
                    state.m_60734_().m_7705_().contains("trapdoor") ||
                    state.m_60734_().m_7705_().contains("stairs") ||
                    state.m_60734_().m_7705_().contains("slab");
        }

        /**
         * Covers sixteen exact blocks plus any id containing "sapling" or "mushroom". isVegetation
         * calls it, and isVegetationBlock repeats the same sixteen blocks inline.
         */
        public boolean isSmallFoliage(BlockState state) {
            return state.m_60713_(Blocks.f_50034_) ||
                    state.m_60713_(Blocks.f_50359_) ||
                    state.m_60713_(Blocks.f_50035_) ||
                    state.m_60713_(Blocks.f_50360_) ||
                    state.m_60713_(Blocks.f_50112_) ||
                    state.m_60713_(Blocks.f_50111_) ||
                    state.m_60713_(Blocks.f_50113_) ||
                    state.m_60713_(Blocks.f_50114_) ||
                    state.m_60713_(Blocks.f_50115_) ||
                    state.m_60713_(Blocks.f_50116_) ||
                    state.m_60713_(Blocks.f_50117_) ||
                    state.m_60713_(Blocks.f_50118_) ||
                    state.m_60713_(Blocks.f_50119_) ||
                    state.m_60713_(Blocks.f_50120_) ||
                    state.m_60713_(Blocks.f_50121_) ||
                    state.m_60713_(Blocks.f_50071_) ||
                    state.m_60734_().m_7705_().contains("sapling") ||
                    state.m_60734_().m_7705_().contains("mushroom");
        }

        public boolean isFlammableBlock(BlockState state) {
            return state.m_60713_(Blocks.f_50705_) ||
                    state.m_60713_(Blocks.f_50741_) ||
                    state.m_60713_(Blocks.f_50742_) ||
                    state.m_60713_(Blocks.f_50743_) ||
                    state.m_60713_(Blocks.f_50744_) ||
                    state.m_60713_(Blocks.f_50745_) ||
                    state.m_60713_(Blocks.f_49999_) ||
                    state.m_60713_(Blocks.f_50000_) ||
                    state.m_60713_(Blocks.f_50001_) ||
                    state.m_60713_(Blocks.f_50002_) ||
                    state.m_60713_(Blocks.f_50003_) ||
                    state.m_60713_(Blocks.f_50004_) ||
                    state.m_60713_(Blocks.f_50050_) ||
                    state.m_60713_(Blocks.f_50051_) ||
                    state.m_60713_(Blocks.f_50052_) ||
                    state.m_60713_(Blocks.f_50053_) ||
                    state.m_60713_(Blocks.f_50054_) ||
                    state.m_60713_(Blocks.f_50055_) ||
                    state.m_60713_(Blocks.f_50034_) ||
                    state.m_60713_(Blocks.f_50359_) ||
                    state.m_60713_(Blocks.f_50035_) ||
                    state.m_60713_(Blocks.f_50360_) ||
                    state.m_60713_(Blocks.f_50041_) ||
                    state.m_60713_(Blocks.f_50077_) ||
                    state.m_60734_().m_7705_().contains("wool") ||
                    state.m_60734_().m_7705_().contains("carpet") ||
                    state.m_60713_(Blocks.f_50335_) ||
                    state.m_60713_(Blocks.f_50577_) ||
                    state.m_60713_(Blocks.f_50078_) ||
                    state.m_60713_(Blocks.f_50624_);
        }

        /**
         * Scans a square of ±1.2 * maxRadius columns over a y range clamped to the world, from
         * max(center.y - 1.8 * craterDepth, m_141937_()) to min(center.y + 0.5 * maxRadius,
         * m_151558_()). Example with center y 64 and maxRadius 270: y runs from the larger of -203
         * and m_141937_() up to 199. Each position gets at most one DESTROY.
         */
        private void calculateCraterOperations(Map<ChunkPos, ChunkOperations> chunkMap) {
            int minY = (int) Math.max(center.f_82480_ - craterDepth * 1.8, level.m_141937_());
            int maxY = (int) Math.min(center.f_82480_ + maxRadius * 0.5, level.m_151558_());

            for (int x = (int)(center.f_82479_ - maxRadius * 1.2); x <= (int)(center.f_82479_ + maxRadius * 1.2); x++) {
                for (int z = (int)(center.f_82481_ - maxRadius * 1.2); z <= (int)(center.f_82481_ + maxRadius * 1.2); z++) {
                    for (int y = minY; y <= maxY; y++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        double horizontalDist = getHorizontalDistance(pos);

                        // Bowl-shaped crater calculation first
                        if (shouldDestroyBlock(pos, horizontalDist)) {
                            // shouldDestroyBlock is asked first, and it uses up a random draw for
                            // each position inside maxRadius at or below the surface. Reordering
                            // these tests would change the crater's random pattern.
                            ChunkPos chunkPos = new ChunkPos(pos);
                            ChunkOperations ops = chunkMap.computeIfAbsent(chunkPos, ChunkOperations::new);
                            ops.addDestruction(pos);
                        }
                        // Then flash boil water-like blocks left within the crater radius
                        else if (horizontalDist <= maxRadius && shouldFlashBoilWater(pos)) {
                            // Only positions the bowl test rejected reach here: inside maxRadius
                            // and below the bowl floor, whose current block is one of the seven in
                            // shouldFlashBoilWater. The block is read now, at planning time.
                            ChunkPos chunkPos = new ChunkPos(pos);
                            ChunkOperations ops = chunkMap.computeIfAbsent(chunkPos, ChunkOperations::new);
                            ops.addDestruction(pos);
                        }
                    }
                }
            }
        }

        /**
         * Uses the same annulus and height rule as calculateRimOperationsPostDestruction. Here,
         * though, each column starts above findGroundLevel, read before any destruction. Every
         * state also comes from the pool fallback, because the pool is still empty at this point.
         */
        private void calculateRimOperations(Map<ChunkPos, ChunkOperations> chunkMap) {
            double rimInnerRadius = maxRadius * 0.95;
            double rimOuterRadius = maxRadius * 1.25;

            for (int x = (int)(center.f_82479_ - rimOuterRadius); x <= (int)(center.f_82479_ + rimOuterRadius); x++) {
                for (int z = (int)(center.f_82481_ - rimOuterRadius); z <= (int)(center.f_82481_ + rimOuterRadius); z++) {
                    double distance = getHorizontalDistance(new BlockPos(x, surfaceY, z));

                    if (distance >= rimInnerRadius && distance <= rimOuterRadius) {
                        int groundLevel = findGroundLevel(x, z);
                        double rimFactor = 1.0 - ((distance - rimInnerRadius) / (rimOuterRadius - rimInnerRadius));

                        // Add randomness to rim height
                        int height = (int)(rimHeight * rimFactor * (0.7 + level.f_46441_.m_188500_() * 0.6));

                        for (int h = 1; h <= height; h++) {
                            BlockPos pos = new BlockPos(x, groundLevel + h, z);
                            ChunkPos chunkPos = new ChunkPos(pos);
                            ChunkOperations ops = chunkMap.computeIfAbsent(chunkPos, ChunkOperations::new);

                            BlockState rimBlock = getRimBlockStateFromPool(this);
                            ops.addRimPlacement(pos, rimBlock);
                        }
                    }
                }
            }
        }

        /**
         * Uses the same sampling as calculateDebrisOperationsPostDestruction: 8% of the columns in
         * a square of ±coreRadius, all at one y.
         */
        private void calculateDebrisOperations(Map<ChunkPos, ChunkOperations> chunkMap) {
            int debrisY = (int)(center.f_82480_ - craterDepth * 0.9);

            for (int x = (int)(center.f_82479_ - coreRadius); x <= (int)(center.f_82479_ + coreRadius); x++) {
                for (int z = (int)(center.f_82481_ - coreRadius); z <= (int)(center.f_82481_ + coreRadius); z++) {
                    if (level.f_46441_.m_188500_() < 0.08) {
                        BlockPos pos = new BlockPos(x, debrisY, z);
                        ChunkPos chunkPos = new ChunkPos(pos);
                        ChunkOperations ops = chunkMap.computeIfAbsent(chunkPos, ChunkOperations::new);

                        BlockState debrisBlock = getDebrisBlockState(level);
                        ops.addDebrisPlacement(pos, debrisBlock);
                    }
                }
            }
        }

        /**
         * A step function on distance / thermalRadius that scales conversion odds. Each bound is
         * exclusive, so 0.3 gives 0.75 and exactly 0.8 gives 0.1. Thermal operations exist only
         * within thermalRadius, so inputs stay between 0 and 1.
         */
        public double getDistanceMultiplier(double normalizedDistance) {
            // Areas closer to center get higher transformation rates
            // Areas farther away get lower transformation rates
            if (normalizedDistance < 0.10) return 1;
            if (normalizedDistance < 0.25) return 0.9;
            if (normalizedDistance < 0.40) return 0.75;
            if (normalizedDistance < 0.60) return 0.5;
            if (normalizedDistance < 0.80) return 0.25;
            return 0.1;
        }

        /**
         * Reads the current block and returns true only for these seven exact blocks; any other
         * block below the bowl floor stays.
         */
        private boolean shouldFlashBoilWater(BlockPos pos) {
            BlockState state = level.m_8055_(pos);

            return state.m_60713_(Blocks.f_49990_) ||
                    state.m_60713_(Blocks.f_49991_) ||
                    state.m_60713_(Blocks.f_50126_) ||
                    state.m_60713_(Blocks.f_50354_) ||
                    state.m_60713_(Blocks.f_50568_) ||
                    state.m_60713_(Blocks.f_50127_) ||
                    state.m_60713_(Blocks.f_50125_);
        }

        /**
         * Uses the block's integer x and z against the exact center, with no half-block offset,
         * and ignores y.
         */
        public double getHorizontalDistance(BlockPos pos) {
            return Math.sqrt((pos.m_123341_() - center.f_82479_) * (pos.m_123341_() - center.f_82479_) +
                    (pos.m_123343_() - center.f_82481_) * (pos.m_123343_() - center.f_82481_));
        }

        /**
         * Distance from the chunk's center column (chunk index * 16 + 8) to the crater center. All
         * chunk sorting and chunk selection use it.
         */
        private double getChunkDistance(ChunkPos chunkPos) {
            double chunkCenterX = chunkPos.f_45578_ * 16 + 8;
            double chunkCenterZ = chunkPos.f_45579_ * 16 + 8;
            return Math.sqrt((chunkCenterX - center.f_82479_) * (chunkCenterX - center.f_82479_) +
                    (chunkCenterZ - center.f_82481_) * (chunkCenterZ - center.f_82481_));
        }

        /**
         * Above the surface the result is true out to 1.1 * maxRadius, with no randomness. At or
         * below the surface within maxRadius, the floor is -craterDepth * (1 - 0.8 * n^2), where n
         * = horizontalDist / maxRadius, scaled by a fresh draw between 0.9 and 1.1. The block goes
         * when heightFromSurface is at or above that floor. With craterDepth 148.5 the floor lies
         * between -163 and -134 at the center and between -32.7 and -26.7 at the edge, and the
         * surface layer is always removed.
         */
        private boolean shouldDestroyBlock(BlockPos pos, double horizontalDist) {
            double heightFromSurface = pos.m_123342_() - surfaceY;

            // Areas above ground level get flash boiled within maxRadius * 1.1 from center
            if (heightFromSurface > 0 && horizontalDist <= maxRadius * 1.1) return true;

            if (horizontalDist <= maxRadius) {  // Use full maxRadius for crater bowl
                double normalizedDist = horizontalDist / maxRadius;

                // Bowl shape: deepest at center, shallow at edges
                double bowlDepth = -craterDepth * (1.0 - (normalizedDist * normalizedDist * 0.8));

                // Add randomness
                double randomFactor = 0.9 + level.f_46441_.m_188500_() * 0.2; // ±10% variance
                // Each y gets its own draw, so within the 0.9 to 1.1 band a column loses blocks
                // only at scattered positions, which leaves a rough floor.
                bowlDepth *= randomFactor;

                return heightFromSurface >= bowlDepth;
            }

            return false;
        }

        /**
         * Scans 21 positions, from surfaceY + 10 down to surfaceY - 10, for the first block that
         * is neither m_60795_() nor a plant. If none qualifies it returns surfaceY, so ground
         * higher or lower than that window is treated as lying at surfaceY.
         */
        private int findGroundLevel(int x, int z) {
            for (int y = surfaceY + 10; y >= surfaceY - 10; y--) {
                BlockPos checkPos = new BlockPos(x, y, z);
                if (!level.m_8055_(checkPos).m_60795_() &&
                        !isPlantBlock(level.m_8055_(checkPos))) {
                    return y;
                }
            }
            return surfaceY;
        }

        /**
         * Only findGroundLevel uses this. It matches six exact blocks plus ids containing
         * "sapling" or "leaves", which are then skipped like open space when looking for ground.
         */
        private boolean isPlantBlock(BlockState state) {
            return state.m_60713_(Blocks.f_50034_) || state.m_60713_(Blocks.f_50359_) ||
                    state.m_60713_(Blocks.f_50035_) || state.m_60713_(Blocks.f_50360_) ||
                    state.m_60713_(Blocks.f_50112_) || state.m_60713_(Blocks.f_50111_) ||
                    state.m_60734_().m_7705_().contains("sapling") ||
                    state.m_60734_().m_7705_().contains("leaves");
        }

        /**
         * Snapshots the entities on the first call, then polls up to ENTITIES_PER_TICK of them
         * each tick. Distance is the full 3D distance to the center, unlike the horizontal
         * distance used for blocks, so the box from buildThermalEntityList is trimmed further to a
         * sphere. An entity beyond thermalRadius is dropped without being recorded and is never
         * checked again.
         */
        public void processThermalFlash() {
            if (!thermalEntityListBuilt) {
                buildThermalEntityList();
                thermalEntityListBuilt = true;
            }

            int processed = 0;
            while (!entitiesForThermalProcessing.isEmpty() && processed < ENTITIES_PER_TICK) {
                LivingEntity entity = entitiesForThermalProcessing.poll();
                if (entity == null || !entity.m_6084_()) {
                    processed++;
                    continue;
                }

                // Skip if already processed
                if (entitiesHitByThermal.contains(entity.m_20148_())) {
                    processed++;
                    continue;
                }

                double distance = entity.m_20182_().m_82554_(center);

                if (distance > thermalRadius) {
                    processed++;
                    continue;
                }

                entitiesHitByThermal.add(entity.m_20148_());

                // Damage falls into four distance bands. Within 5% of thermalRadius the entity
                // takes Float.MAX_VALUE damage; within 30% it takes full thermal damage and fire;
                // within 60%, 60% of the damage with full fire; beyond that, 30% of the damage and
                // half the fire duration. Example with thermalRadius 500 at distance 200:
                // intensity is 0.6 and damage is 15 * scaling * 0.36 * 0.6.
                double vaporizationRadius = thermalRadius * 0.05;
                double severeRadius = thermalRadius * 0.3;
                double moderateRadius = thermalRadius * 0.6;

                // Apply damage based on distance
                if (distance <= vaporizationRadius) {
                    // Complete vaporization
                    entity.m_6469_(createThermalDamageSource(), Float.MAX_VALUE);
                    // Non-players are also removed with RemovalReason.KILLED after the damage,
                    // while players receive only the damage.
                    if (!(entity instanceof Player)) {
                        entity.m_142687_(Entity.RemovalReason.KILLED);
                    }
                    // Particles appear for about half of vaporized entities, decided by one level
                    // random draw each.
                    if (level.f_46441_.m_188500_() < 0.5) {
                        level.m_8767_(ParticleTypes.f_123744_,
                                entity.m_20185_(), entity.m_20186_() + entity.m_20206_() / 2, entity.m_20189_(),
                                10, 0.3, 0.3, 0.3, 0.3);
                    }
                } else {
                    // Both values shrink with distance; calculateThermalDamage and
                    // calculateFireDuration hold the formulas.
                    float thermalDamage = calculateThermalDamage(distance);
                    int fireDuration = calculateFireDuration(distance);

                    if (distance <= severeRadius) {
                        entity.m_6469_(createThermalDamageSource(), thermalDamage);
                        entity.m_20254_(fireDuration);
                    } else if (distance <= moderateRadius) {
                        entity.m_6469_(createThermalDamageSource(), thermalDamage * 0.6f);
                        entity.m_20254_(fireDuration);
                    } else {
                        entity.m_6469_(createThermalDamageSource(), thermalDamage * 0.30f);
                        entity.m_20254_(fireDuration / 2);
                    }
                }
                processed++;
            }
        }

        /**
         * Uses the same candidate square and thermalRadius + 22 filter as
         * calculateThermalChunkPositions, without the inner/outer split. The flag makes repeat
         * calls return at once.
         */
        private void buildBiomeChunkQueue() {
            if (biomeQueueBuilt) return;

            // Chunk bounds of the thermal radius
            int chunkMinX = (int) Math.floor((center.f_82479_ - thermalRadius) / 16.0);
            int chunkMaxX = (int) Math.floor((center.f_82479_ + thermalRadius) / 16.0);
            int chunkMinZ = (int) Math.floor((center.f_82481_ - thermalRadius) / 16.0);
            int chunkMaxZ = (int) Math.floor((center.f_82481_ + thermalRadius) / 16.0);

            List<ChunkPos> tempBiomeList = new ArrayList<>();

            for (int chunkX = chunkMinX; chunkX <= chunkMaxX; chunkX++) {
                for (int chunkZ = chunkMinZ; chunkZ <= chunkMaxZ; chunkZ++) {
                    ChunkPos chunkPos = new ChunkPos(chunkX, chunkZ);

                    // Check if this chunk is anywhere near the thermal radius
                    double chunkCenterX = chunkX * 16 + 8;
                    double chunkCenterZ = chunkZ * 16 + 8;
                    double distanceToCenter = Math.sqrt(
                            (chunkCenterX - center.f_82479_) * (chunkCenterX - center.f_82479_) +
                                    (chunkCenterZ - center.f_82481_) * (chunkCenterZ - center.f_82481_));

                    // Add buffer for chunks that partially overlap
                    if (distanceToCenter <= thermalRadius + 22.0) {
                        tempBiomeList.add(chunkPos);
                    }
                }
            }

            // Sort by distance to center (closest first)
            tempBiomeList.sort((a, b) -> {
                double distA = getChunkDistance(a);
                double distB = getChunkDistance(b);
                return Double.compare(distA, distB);
            });

            biomeChunkPositions.addAll(tempBiomeList);
            biomeQueueBuilt = true;
        }

        /**
         * Called from processCrater every tick, in every phase. Each call looks up the biome key,
         * then rewrites up to BIOME_CHUNKS_PER_TICK chunks. If the key is not registered, or
         * anything outside the per-chunk catch throws, the queue is cleared so phase 1 can still
         * finish.
         */
        public void processBiomeChanges() {
            if (!biomeQueueBuilt) {
                buildBiomeChunkQueue();
            }

            if (biomeChunkPositions.isEmpty()) return;

            try {
                Registry<Biome> biomeRegistry = level.m_9598_().m_175515_(Registries.f_256952_);
                ResourceKey<Biome> wastelandKey = ResourceKey.m_135785_(Registries.f_256952_,
                        new ResourceLocation("wmd", "nuclear_wasteland"));

                if (!biomeRegistry.m_142003_(wastelandKey)) {
                    LOGGER.error("Nuclear Wasteland biome not found in registry.");
                    biomeChunkPositions.clear();
                    return;
                }

                Holder.Reference<Biome> wastelandHolder = biomeRegistry.m_246971_(wastelandKey);

                // Process a few chunks per tick
                int chunksProcessed = 0;
                while (!biomeChunkPositions.isEmpty() && chunksProcessed < BIOME_CHUNKS_PER_TICK) {
                    ChunkPos chunkPos = biomeChunkPositions.poll();

                    try {
                        // A failure anywhere in this block is logged for the chunk; the chunk
                        // still counts and is not retried.
                        LevelChunk chunk = level.m_6325_(chunkPos.f_45578_, chunkPos.f_45579_);
                        boolean chunkModified = false;

                        // Process all sections in the chunk (16x16x16 each)
                        for (int sectionY = level.m_151560_(); sectionY < level.m_151561_(); sectionY++) {
                            // Section y runs from m_151560_() up to, but not including,
                            // m_151561_(), and m_151566_ turns each value into an array index.
                            // Sections for which m_188008_() holds are skipped and keep their
                            // biomes.
                            int sectionIndex = level.m_151566_(sectionY);
                            LevelChunkSection section = chunk.m_183278_(sectionIndex);

                            // Skip empty sections
                            if (section.m_188008_()) continue;

                            // Get the biome container for this section
                            PalettedContainerRO<Holder<Biome>> biomeContainerRO = section.m_187996_();

                            // We need to cast to the writable version
                            if (biomeContainerRO instanceof PalettedContainer<Holder<Biome>> biomeContainer) {
                                // Iterate through all 4x4x4 biome quadrants in this section
                                for (int x = 0; x < 4; x++) {
                                    // Each section holds 4 * 4 * 4 biome cells. The distance test
                                    // uses only the cell's x and z center; cell x 1, z 2, for
                                    // instance, is tested at block chunkX * 16 + 6, chunkZ * 16 +
                                    // 10. All four y cells of a column therefore share one
                                    // outcome. Only PalettedContainer instances are written, and
                                    // any other container is skipped without a log.
                                    for (int y = 0; y < 4; y++) {
                                        for (int z = 0; z < 4; z++) {
                                            // Calculate the world position of this biome quadrant
                                            double worldX = chunkPos.f_45578_ * 16 + x * 4 + 2; // +2 for center
                                            double worldZ = chunkPos.f_45579_ * 16 + z * 4 + 2; // +2 for center

                                            // Check if this position is within the thermal radius
                                            double distance = Math.sqrt(
                                                    (worldX - center.f_82479_) * (worldX - center.f_82479_) +
                                                            (worldZ - center.f_82481_) * (worldZ - center.f_82481_));

                                            if (distance <= thermalRadius) {
                                                try {
                                                    // Set the biome for this 4x4x4 quadrant
                                                    biomeContainer.m_156470_(x, y, z, wastelandHolder);
                                                    // m_156470_ takes cell coordinates local to the
                                                    // section, not world coordinates.
                                                    chunkModified = true;
                                                } catch (Exception e) {
                                                    LOGGER.error("Failed to set biome at {},{},{} in chunk {}: {}",
                                                            x, y, z, chunkPos, e.getMessage());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Runs only after at least one cell changed. The chunk is marked with
                        // m_8092_(true), and a ClientboundChunksBiomesPacket for this one chunk
                        // goes to each player the tracker lists for it. A failed send is logged
                        // for that player and does not stop the others.
                        if (chunkModified) {
                            chunk.m_8092_(true);

                            var tracker = level.m_7726_().f_8325_;

                            tracker.m_183262_(chunkPos, false).forEach(player -> {
                                try {
                                    player.f_8906_.m_9829_(ClientboundChunksBiomesPacket.m_274415_(List.of(chunk)));
                                } catch (Exception e) {
                                    LOGGER.error("Failed to send chunk to {}: {}",
                                            player.m_7755_().getString(), e.getMessage());
                                }
                            });
                        }

                    } catch (Exception e) {
                        LOGGER.error("Failed to process biome for chunk {}: {}",
                                chunkPos, e.getMessage());
                    }

                    chunksProcessed++;
                }

                if (biomeChunkPositions.isEmpty())
                    LOGGER.info("Biome conversion complete.");

            } catch (Exception e) {
                LOGGER.error("Failed to process biomes: {}", e.getMessage());
                e.printStackTrace();
                biomeChunkPositions.clear();
            }
        }

        /**
         * Runs only while ticksActive is 1 to 5, because processCrater raises the counter before
         * calling it. It searches a box of ±maxRadius horizontally, from center.y - craterDepth to
         * center.y + 50, and kills each entity whose 3D distance to the center is at most
         * maxRadius. The logged count covers every entity in the box, including those beyond that
         * distance.
         */
        public void vaporizeEntitiesInCraterZone() {
            if (ticksActive > 5) return;

            AABB craterArea = new AABB(
                    center.f_82479_ - maxRadius, center.f_82480_ - craterDepth, center.f_82481_ - maxRadius,
                    center.f_82479_ + maxRadius, center.f_82480_ + 50, center.f_82481_ + maxRadius);

            List<LivingEntity> craterEntities = level.m_45976_(LivingEntity.class, craterArea);

            for (LivingEntity entity : craterEntities) {
                double distance = entity.m_20182_().m_82554_(center);
                if (distance <= maxRadius) {
                    entity.m_6469_(createThermalDamageSource(), Float.MAX_VALUE);
                    if (!(entity instanceof Player)) {
                        entity.m_142687_(Entity.RemovalReason.KILLED);
                    }
                    level.m_8767_(ParticleTypes.f_123813_,
                            entity.m_20185_(), entity.m_20186_() + entity.m_20206_() / 2, entity.m_20189_(),
                            8, 0.5, 0.5, 0.5, 0.2);
                }
            }

            LOGGER.info("Vaporized {} entities in crater zone", craterEntities.size());
        }

        /**
         * The box spans ±thermalRadius horizontally but only 50 blocks below and 200 above the
         * center, so entities outside that height band take no thermal damage even when within
         * thermalRadius.
         */
        private void buildThermalEntityList() {
            AABB thermalArea = new AABB(
                    center.f_82479_ - thermalRadius, center.f_82480_ - 50.0, center.f_82481_ - thermalRadius,
                    center.f_82479_ + thermalRadius, center.f_82480_ + 200.0, center.f_82481_ + thermalRadius);

            List<LivingEntity> entities = level.m_45976_(LivingEntity.class, thermalArea);
            entitiesForThermalProcessing.addAll(entities);
        }

        /**
         * Time is ticksActive / 20.0 seconds. Nothing is damaged while the radius is below 5
         * blocks or the speed is below 10% of the configured final speed, but prevShockwaveRadius
         * is still updated. Otherwise the ring from prevShockwaveRadius - 2 to currentRadius + 2
         * is searched. Each entity in it is hit once, with damage and knockback based on the
         * front's speed at that entity's distance.
         */
        public void processShockwaveEntities() {
            double timeSeconds = ticksActive / 20.0;
            double currentRadius = getCinematicShockwaveRadius(timeSeconds);

            if (currentRadius < 5.0) {
                prevShockwaveRadius = currentRadius;
                return;
            }

            // Skip if shockwave speed is too slow to do damage
            double currentSpeed = calculateCinematicShockwaveSpeed(timeSeconds);
            double minDestructiveSpeed = NukeConfig.getShockwaveSpeed(yieldKT) * 0.1;
            if (currentSpeed < minDestructiveSpeed) {
                prevShockwaveRadius = currentRadius;
                return;
            }

            // Damage ring slightly wider than visual edge
            double innerR = Math.max(0, prevShockwaveRadius - 2.0);
            // Example with an initial speed of 200: at tick 10 (0.5 s) the radius is 100 and the
            // previous one was 90. The ring therefore runs from 88 to 102 and overlaps the last
            // ring by four blocks.
            double outerR = currentRadius + 2.0;
            // The query box is a square column from 20 blocks below to 50 above the center; the
            // ring test below then uses 3D distance.
            AABB damageArea = new AABB(
                    center.f_82479_ - outerR, center.f_82480_ - 20.0, center.f_82481_ - outerR,
                    center.f_82479_ + outerR, center.f_82480_ + 50.0, center.f_82481_ + outerR);

            for (LivingEntity entity : level.m_45976_(LivingEntity.class, damageArea)) {
                double distance = entity.m_20182_().m_82554_(center);

                if (distance < innerR || distance > outerR) continue;  // Only hit wave front
                UUID entityId = entity.m_20148_();
                if (entitiesHitByShockwave.contains(entityId)) continue;
                entitiesHitByShockwave.add(entityId);

                // This is the front's speed when it reached that distance, not its current speed.
                double impactSpeed = speedAtRadius(distance);
                float damageDealt = calculateShockwaveDamage(distance, impactSpeed);
                entity.m_6469_(createShockwaveDamageSource(), damageDealt);

                double dx = entity.m_20185_() - center.f_82479_;
                double dz = entity.m_20189_() - center.f_82481_;
                double horizDist = Math.sqrt(dx * dx + dz * dz);
                // Entities within 0.001 of the center horizontally take damage but get no push,
                // which keeps the direction division defined.
                if (horizDist > 0.001) {
                    double blastRadius = NukeConfig.getShockwaveDamageRadius(yieldKT);
                    // Knockback strength is min(max knockback, impactSpeed * factor), scaled by 1
                    // - distance / blastRadius and floored at 0. The existing velocity is halved
                    // before the push is added, and the vertical push is 0.4 of the horizontal
                    // strength.
                    double distFactor = Math.max(0, 1.0 - (distance / blastRadius));

                    double maxKnockStr = Math.min(
                            NukeConfig.getMaxShockwaveKnockback(),
                            impactSpeed * NukeConfig.getShockwaveKnockbackSpeedFactor());

                    double knockStr = maxKnockStr * distFactor;

                    entity.m_20334_(
                            entity.m_20184_().f_82479_ * 0.5 + (dx / horizDist) * knockStr,
                            entity.m_20184_().f_82480_ * 0.5 + knockStr * 0.4,
                            entity.m_20184_().f_82481_ * 0.5 + (dz / horizDist) * knockStr
                    );
                    entity.f_19812_ = true;
                }
            }

            prevShockwaveRadius = currentRadius;
        }

        /**
         * Inverts the wavefront radius. Within the first second the speed is constant. Beyond
         * that, bisection over 1 to 300 seconds finds when getCinematicShockwaveRadius reaches the
         * radius, and thirty halvings shrink the interval to about 299 / 2^30 seconds. Radii not
         * reached by 300 s get the speed at about 300 s. The search relies on the radius growing
         * with time.
         */
        private double speedAtRadius(double radius) {
            // Binary search to find the time when the wavefront reaches this radius
            double initialSpeed = NukeConfig.getInitialShockwaveSpeed(yieldKT);
            double phase1Radius = initialSpeed * 1.0;  // Distance covered in first second

            // If radius is within phase 1, speed is constant
            if (radius <= phase1Radius) return initialSpeed;

            double lo = 1.0;
            double hi = 300.0;
            for (int i = 0; i < 30; i++) {
                double mid = (lo + hi) * 0.5;
                if (getCinematicShockwaveRadius(mid) < radius) lo = mid;
                else hi = mid;
            }
            return calculateCinematicShockwaveSpeed((lo + hi) * 0.5);
        }

        /**
         * intensity = max(0.1, (thermalRadius - distance) / thermalRadius), and damage is 15 *
         * scaling * intensity squared. With thermalRadius 500, distance 100 gives intensity 0.8
         * and damage 9.6 * scaling, while 450 or more bottoms out at 0.1 and 0.15 * scaling.
         */
        private float calculateThermalDamage(double distance) {
            double intensity = Math.max(0.1, (thermalRadius - distance) / thermalRadius);
            float baseDamage = (float) (15.0 * NukeConfig.getThermalScaling(yieldKT));
            return (float)(baseDamage * intensity * intensity);
        }

        /**
         * Uses the same intensity, but linearly: (int)(300 * scaling) times intensity, truncated.
         * At intensity 0.5 and scaling 1 the value is 150.
         */
        private int calculateFireDuration(double distance) {
            double intensity = Math.max(0.1, (thermalRadius - distance) / thermalRadius);
            int baseDuration = (int)(300.0 * NukeConfig.getThermalScaling(yieldKT));
            return (int)(baseDuration * intensity);
        }

        /**
         * Multiplies two factors, each floored at 0.1: speed relative to the initial speed, and
         * the remaining fraction of the damage radius. Full initial speed at half the damage
         * radius gives half the base damage. Past the radius the distance factor stays at 0.1.
         */
        private float calculateShockwaveDamage(double distance, double speed) {
            double maxSpeed = NukeConfig.getInitialShockwaveSpeed(yieldKT);
            double speedFactor = Math.max(0.1, speed / maxSpeed);
            double blastRadius = NukeConfig.getShockwaveDamageRadius(yieldKT);
            double distanceFactor = Math.max(0.1, (blastRadius - distance) / blastRadius);
            float baseDamage = NukeConfig.getShockwaveBaseDamage(yieldKT);
            return (float)(baseDamage * speedFactor * distanceFactor);
        }

        /**
         * Gives the wavefront position over time in three phases, with decay constant 0.25. It is
         * linear at the initial speed for 1 s, then the integral of the decaying speed from
         * calculateCinematicShockwaveSpeed up to 10 s, then linear at the final speed. Example
         * with speeds 200 and 50: 200 at 1 s, 200 + 600 * (1 - e^-2.25) + 450 ≈ 1186.8 at 10 s,
         * and 100 more at 12 s.
         */
        private double getCinematicShockwaveRadius(double timeSeconds) {
            double initialSpeed = NukeConfig.getInitialShockwaveSpeed(yieldKT);
            double finalSpeed = NukeConfig.getShockwaveSpeed(yieldKT);
            // Phase 1: Fast initial speed (0-1 seconds)
            if (timeSeconds <= 1.0) return initialSpeed * timeSeconds;

            // Phase 2: Exponential deceleration (1-10 seconds)
            if (timeSeconds <= 10.0) {
                double fastPhaseDistance = initialSpeed;
                double decelerationTime = timeSeconds - 1.0; // Time since deceleration started
                double decayConstant = 0.25;
                double decelerationDist = ((initialSpeed - finalSpeed) / decayConstant) * (1.0 - Math.exp(-decayConstant * decelerationTime)) + (finalSpeed * decelerationTime);
                return fastPhaseDistance + decelerationDist;
            }

            // Phase 3: Constant speed (10+ seconds)
            double fastPhaseDistance = initialSpeed;
            // Distance covered during the whole deceleration phase
            double maxDecelTime = 9.0; // The deceleration phase lasts from 1s to 10s
            double decayConstant = 0.25;
            // Phase 3 reuses the phase 2 formula at its full 9 s, so the radius is continuous at
            // 10 s.
            double decelerationDist = ((initialSpeed - finalSpeed) / decayConstant) * (1.0 - Math.exp(-decayConstant * maxDecelTime)) + (finalSpeed * maxDecelTime);

            double constantSpeedPhaseTime = timeSeconds - 10.0;
            double constantPhaseDistance = finalSpeed * constantSpeedPhaseTime;

            return fastPhaseDistance + decelerationDist + constantPhaseDistance;
        }

        /**
         * Front speed is the initial speed up to 1 s, then (initial - final) * e^(-0.25 * (t - 1))
         * + final up to 10 s, then the final speed. Example with speeds 200 and 50 at 5 s: 150 *
         * e^-1 + 50 ≈ 105.2.
         */
        private double calculateCinematicShockwaveSpeed(double timeSeconds) {
            double initialSpeed = NukeConfig.getInitialShockwaveSpeed(yieldKT);
            double finalSpeed = NukeConfig.getShockwaveSpeed(yieldKT);
            // Phase 1: Constant initial speed
            if (timeSeconds <= 1.0) return initialSpeed;

            // Phase 2: Exponential deceleration
            if (timeSeconds <= 10.0) {
                double decayConstant = 0.25;
                double decelerationTime = timeSeconds - 1.0;
                return (initialSpeed - finalSpeed) * Math.exp(-decayConstant * decelerationTime) + finalSpeed;
            }

            // Phase 3: Constant speed
            return finalSpeed;
        }

        /**
         * A new source is taken from the level's m_269111_() factory for every hit; the thermal
         * flash and crater vaporization both use it.
         */
        private DamageSource createThermalDamageSource() {
            return level.m_269111_().m_269264_();
        }

        /**
         * Passes null for both entity arguments, so no entity is attached to shockwave damage.
         */
        private DamageSource createShockwaveDamageSource() {
            return level.m_269111_().m_269036_(null, null);
        }
    }

    /**
     * Does nothing when level.f_46443_ is true. Otherwise the CraterData constructor plans the
     * whole crater before returning, and the crater starts advancing at the end of the next server
     * tick.
     */
    public static void createCrater(ServerLevel level, Vec3 center, double scale, double yieldKT) {
        if (level.f_46443_) {
            return;
        }

        UUID craterId = UUID.randomUUID();
        CraterData crater = new CraterData(level, center, scale, yieldKT);
        activeCraters.put(craterId, crater);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acting only at the END phase makes each crater advance exactly once per server tick.
        if (event.phase != TickEvent.Phase.END || activeCraters.isEmpty()) return;

        Iterator<Map.Entry<UUID, CraterData>> iterator = activeCraters.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, CraterData> entry = iterator.next();
            CraterData crater = entry.getValue();

            // Removal goes through the iterator, so finishing one crater during the loop does not
            // disturb iteration over the others.
            if (processCrater(crater)) {
                iterator.remove();
            }
        }
    }

    /**
     * Performs one step of one crater. Entity thermal, shockwave, early vaporization and biome
     * batches run every tick before the phase work. The phase work handles up to CHUNKS_PER_TICK
     * chunks of the current queue and switches phase at the end of the tick in which that queue
     * empties. Returns true only from phase 1, once its queue and the biome queue are both empty.
     */
    private static boolean processCrater(CraterData crater) {
        crater.ticksActive++;

        crater.processThermalFlash();
        crater.processShockwaveEntities();
        crater.vaporizeEntitiesInCraterZone();
        crater.processBiomeChanges();

        int chunksProcessedThisTick = 0;

        // Phase -2: Inner thermal vaporization
        if (crater.currentPhase == -2) {
            while (!crater.innerThermalChunkPositions.isEmpty() && chunksProcessedThisTick < CHUNKS_PER_TICK) {
                ChunkPos chunkPos = crater.innerThermalChunkPositions.poll();

                // A chunk skipped here has already been polled, but it does not use up the budget.
                if (crater.processedChunks.contains(chunkPos)) continue;

                // The per-chunk plan is built here, just before use, and dropped after the call.
                ChunkOperations chunkOps = crater.calculateThermalChunkOnDemand(chunkPos);
                if (!chunkOps.isEmpty()) {
                    processChunkThermal(crater.level, chunkOps, crater);
                }

                crater.processedChunks.add(chunkPos);
                chunksProcessedThisTick++;
            }

            // The set is cleared because phase -1 tracks its own chunks in it; otherwise crater
            // chunks already processed for thermal work would be skipped.
            if (crater.innerThermalChunkPositions.isEmpty()) {
                crater.currentPhase = -1;
                crater.processedChunks.clear();
            }
        }

        // Phase -1: Crater destruction
        else if (crater.currentPhase == -1) {
            while (!crater.chunksToProcess.isEmpty() && chunksProcessedThisTick < CHUNKS_PER_TICK) {
                ChunkOperations chunkOps = crater.chunksToProcess.poll();

                if (crater.processedChunks.contains(chunkOps.chunkPos)) continue;

                processChunkDestruction(crater.level, chunkOps, crater);

                crater.processedChunks.add(chunkOps.chunkPos);
                chunksProcessedThisTick++;
            }

            // Refilling after the last destruction lets the rim states come from the pool that
            // phase -1 filled.
            if (crater.chunksToProcess.isEmpty()) {
                refillQueueForPlacement(crater);
                crater.currentPhase = 0;
                crater.processedChunks.clear();
            }
        }

        // Phase 0: Placement
        else if (crater.currentPhase == 0) {
            // The placement queue comes from HashMap values, so it is not sorted by distance.
            while (!crater.chunksToProcess.isEmpty() && chunksProcessedThisTick < CHUNKS_PER_TICK) {
                ChunkOperations chunkOps = crater.chunksToProcess.poll();

                if (crater.processedChunks.contains(chunkOps.chunkPos)) continue;

                processChunkPlacement(crater.level, chunkOps);

                crater.processedChunks.add(chunkOps.chunkPos);
                chunksProcessedThisTick++;
            }

            if (crater.chunksToProcess.isEmpty()) {
                crater.currentPhase = 1;
                crater.processedChunks.clear();
            }
        }

        // Phase 1: Outer thermal vaporization
        else if (crater.currentPhase == 1) {
            while (!crater.outerThermalChunkPositions.isEmpty() && chunksProcessedThisTick < CHUNKS_PER_TICK) {
                ChunkPos chunkPos = crater.outerThermalChunkPositions.poll();

                if (crater.processedChunks.contains(chunkPos)) continue;

                ChunkOperations chunkOps = crater.calculateThermalChunkOnDemand(chunkPos);
                if (!chunkOps.isEmpty()) {
                    processChunkThermal(crater.level, chunkOps, crater);
                }

                crater.processedChunks.add(chunkPos);
                chunksProcessedThisTick++;
            }

            // Both queues need to be empty
            if (crater.outerThermalChunkPositions.isEmpty() && crater.biomeChunkPositions.isEmpty()) {
                // This also runs when the outer queue was empty from the start, on the tick after
                // phase 0 ends, provided the biome queue is done. Example: 400 ticks are expected
                // to take 20 s, so a wall time of 35 s exceeds 30 s and logs an average of 400 /
                // 35 ≈ 11.4 ticks per second.
                long actualTimeMs = System.currentTimeMillis() - crater.startTimeMs;
                double actualSeconds = actualTimeMs / 1000.0;
                double expectedSeconds = crater.ticksActive / 20.0;

                LOGGER.info("Crater done: {} ticks, {}s wall time",
                        crater.ticksActive,
                        String.format("%.1f", actualSeconds));

                if (actualSeconds > expectedSeconds * 1.5) {
                    LOGGER.warn("Server lagged during crater creation. Avg TPS: {}",
                            String.format("%.1f", crater.ticksActive / actualSeconds));
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Applies one chunk's thermal plan. Each THERMAL_CONVERT position is read now: m_60795_()
     * states are skipped, burnable blocks within 5% of thermalRadius become f_50016_, and
     * everything else is looked up in THERMAL_CONVERSIONS with odds scaled by
     * getDistanceMultiplier. DESTROY positions go through destroyBlockAtPositionWithLighting.
     * Changed positions are collected so clients are notified once per chunk.
     */
    private static void processChunkThermal(ServerLevel level, ChunkOperations chunkOps, CraterData crater) {
        LevelChunk chunk = loadChunkForConversion(level, chunkOps.chunkPos);
        if (chunk == null) {
            LOGGER.error("Skipping thermal processing for chunk {} - failed to load", chunkOps.chunkPos);
            return;
        }

        Set<BlockPos> convertedPositions = new HashSet<>();

        double vaporizationRadius = crater.thermalRadius * 0.05;

        // Iterate through all operations in this chunk
        for (Map.Entry<BlockPos, BlockOperation> entry : chunkOps.operations.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockOperation op = entry.getValue();

            if (op == BlockOperation.THERMAL_CONVERT) {
                BlockState currentState = level.m_8055_(pos);
                if (currentState.m_60795_()) continue;

                double distance = Math.sqrt(
                        (pos.m_123341_() - crater.center.f_82479_) * (pos.m_123341_() - crater.center.f_82479_) +
                                (pos.m_123343_() - crater.center.f_82481_) * (pos.m_123343_() - crater.center.f_82481_));

                if (distance <= vaporizationRadius && crater.isBurnableOrVaporizableBlock(currentState)) {
                    setBlockWithLighting(level, pos, Blocks.f_50016_.m_49966_());
                    convertedPositions.add(pos);
                } else {
                    // Example with thermalRadius 500: a block 150 blocks away horizontally has
                    // normalized distance 0.3 and multiplier 0.75, so a log converts with
                    // probability 0.75.
                    double normalizedDistance = distance / crater.thermalRadius;
                    double distanceMultiplier = crater.getDistanceMultiplier(normalizedDistance);

                    BlockConversionEntry conversion = THERMAL_CONVERSIONS.get(currentState.m_60734_());
                    if (conversion != null) {
                        BlockState newState = conversion.getConversion(level.f_46441_, currentState, distanceMultiplier);
                        // Equal states are not written, e.g. when the table picked the block
                        // itself with matching properties. Otherwise preserveBlockStateProperties
                        // carries shared properties over before the write.
                        if (!newState.equals(currentState)) {
                            newState = preserveBlockStateProperties(currentState, newState);
                            setBlockWithLighting(level, pos, newState);
                            convertedPositions.add(pos);
                        }
                    }
                }
            } else if (op == BlockOperation.DESTROY) {
                if (destroyBlockAtPositionWithLighting(level, pos)) {
                    convertedPositions.add(pos);
                }
            }
        }

        // Notify clients after all modifications
        if (!convertedPositions.isEmpty()) {
            chunk.m_8092_(true);
            // Above 50 changes the chunk-wide notifyClientsChunkConverted runs; otherwise only the
            // chunk is marked.
            if (convertedPositions.size() > 50) {
                notifyClientsChunkConverted(level, chunkOps.chunkPos, chunk);
            } else {
                notifyClientsSectionConverted(level, chunkOps.chunkPos, convertedPositions);
            }
        }
    }

    /**
     * Only DESTROY entries are applied here. Before removal, each block that is not air, f_50752_,
     * f_50375_, f_49991_ or vegetation adds one rim material, until the pool holds 1000.
     */
    private static void processChunkDestruction(ServerLevel level, ChunkOperations chunkOps, CraterData crater) {
        LevelChunk chunk = loadChunkForConversion(level, chunkOps.chunkPos);
        if (chunk == null) {
            LOGGER.error("Skipping destruction for chunk {} - failed to load", chunkOps.chunkPos);
            return;
        }

        // Every DESTROY position whose removal call returns true lands here. That includes
        // positions already passing m_60795_() or holding f_50752_ or f_50375_, which are left
        // untouched but still reported as done.
        Set<BlockPos> destroyedPositions = new HashSet<>();

        for (Map.Entry<BlockPos, BlockOperation> entry : chunkOps.operations.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockOperation op = entry.getValue();

            if (op == BlockOperation.DESTROY) {
                BlockState currentState = level.m_8055_(pos);

                if (!currentState.m_60795_() && !currentState.m_60713_(Blocks.f_50752_) &&
                        !currentState.m_60713_(Blocks.f_50375_) && !currentState.m_60713_(Blocks.f_49991_) &&
                        !isVegetationBlock(currentState)) {
                    // Phase -1 takes the chunks nearest the center first, so with the 1000-entry
                    // cap the pool holds the innermost destroyed material, and later chunks add
                    // nothing once it is full.
                    if (crater.rimMaterialPool.size() < 1000) {
                        crater.rimMaterialPool.add(toRimMaterial(currentState, level.f_46441_));
                    }
                }

                if (destroyBlockAtPositionWithLighting(level, pos)) {
                    destroyedPositions.add(pos);
                }
            }
        }

        if (!destroyedPositions.isEmpty()) {
            chunk.m_8092_(true);

            // The threshold here is 100 positions, compared with 50 in processChunkThermal.
            if (destroyedPositions.size() > 100) {
                notifyClientsChunkConverted(level, chunkOps.chunkPos, chunk);
            } else {
                notifyClientsSectionConverted(level, chunkOps.chunkPos, destroyedPositions);
            }
        }
    }

    /**
     * Places rim and debris states through the dynamic helpers, which choose the final height
     * themselves. A position is recorded whenever a state exists, even if the helper placed
     * nothing. Notification always goes through notifyClientsSectionConverted.
     */
    private static void processChunkPlacement(ServerLevel level, ChunkOperations chunkOps) {
        LevelChunk chunk = loadChunkForConversion(level, chunkOps.chunkPos);
        if (chunk == null) {
            LOGGER.error("Skipping placement for chunk {} - failed to load", chunkOps.chunkPos);
            return;
        }

        Set<BlockPos> placedPositions = new HashSet<>();

        for (Map.Entry<BlockPos, BlockOperation> entry : chunkOps.operations.entrySet()) {
            BlockPos pos = entry.getKey();
            BlockOperation op = entry.getValue();

            if (op == BlockOperation.PLACE_RIM) {
                BlockState state = chunkOps.blocksToPlace.get(pos);
                if (state != null) {
                    placeRimBlockDynamicWithLighting(level, pos, state);
                    placedPositions.add(pos);
                }
            } else if (op == BlockOperation.PLACE_DEBRIS) {
                BlockState state = chunkOps.blocksToPlace.get(pos);
                if (state != null) {
                    placeDebrisBlockDynamicWithLighting(level, pos, state);
                    placedPositions.add(pos);
                }
            }
        }

        if (!placedPositions.isEmpty()) {
            chunk.m_8092_(true);
            notifyClientsSectionConverted(level, chunkOps.chunkPos, placedPositions);
        }
    }

    /**
     * Rebuilds the placement plans after destruction, once the rim pool is filled, and replaces
     * the queue contents. Rim plans go in before debris, so the ChunkOperations putIfAbsent rules
     * apply between them. Chunk order follows the HashMap, not distance.
     */
    private static void refillQueueForPlacement(CraterData crater) {
        Map<ChunkPos, ChunkOperations> placementChunks = new HashMap<>();

        calculateRimOperationsPostDestruction(crater, placementChunks);
        calculateDebrisOperationsPostDestruction(crater, placementChunks);

        crater.chunksToProcess.clear();
        crater.chunksToProcess.addAll(placementChunks.values());
    }

    /**
     * Columns between 0.95 and 1.25 of maxRadius get a stack of rim entries from surfaceY + 1 up
     * to surfaceY + height. rimFactor falls linearly from 1 at the inner edge to 0 at the outer
     * edge, and height is rimHeight * rimFactor * a draw between 0.7 and 1.3, truncated. Example
     * with maxRadius 270 and rimHeight 32.4: a column 297 away has rimFactor 0.5 and a height
     * between 11 and 21.
     */
    private static void calculateRimOperationsPostDestruction(CraterData crater, Map<ChunkPos, ChunkOperations> chunkMap) {
        double rimInnerRadius = crater.maxRadius * 0.95;
        double rimOuterRadius = crater.maxRadius * 1.25;

        for (int x = (int)(crater.center.f_82479_ - rimOuterRadius); x <= (int)(crater.center.f_82479_ + rimOuterRadius); x++) {
            for (int z = (int)(crater.center.f_82481_ - rimOuterRadius); z <= (int)(crater.center.f_82481_ + rimOuterRadius); z++) {
                double distance = crater.getHorizontalDistance(new BlockPos(x, crater.surfaceY, z));

                if (distance >= rimInnerRadius && distance <= rimOuterRadius) {
                    double rimFactor = 1.0 - ((distance - rimInnerRadius) / (rimOuterRadius - rimInnerRadius));

                    // Add randomness to rim height
                    int height = (int)(crater.rimHeight * rimFactor * (0.7 + crater.level.f_46441_.m_188500_() * 0.6));

                    for (int h = 1; h <= height; h++) {
                        // The planned y only fixes how many blocks a column gets.
                        // placeRimBlockDynamicWithLighting moves each block down to the first one
                        // that is neither m_60795_() nor f_49990_, so a column's entries pile up
                        // on each other wherever the space below is open.
                        BlockPos pos = new BlockPos(x, crater.surfaceY + h, z);
                        ChunkPos chunkPos = new ChunkPos(pos);
                        ChunkOperations ops = chunkMap.computeIfAbsent(chunkPos, ChunkOperations::new);

                        BlockState rimBlock = getRimBlockStateFromPool(crater);
                        ops.addRimPlacement(pos, rimBlock);
                    }
                }
            }
        }
    }

    /**
     * Each column of the ±coreRadius square gets a debris entry with probability 0.08, at y =
     * center.y - 0.9 * craterDepth, truncated. Example with coreRadius 189: about 379 * 379 =
     * 143,641 columns, so roughly 11,500 entries.
     */
    private static void calculateDebrisOperationsPostDestruction(CraterData crater, Map<ChunkPos, ChunkOperations> chunkMap) {
        for (int x = (int)(crater.center.f_82479_ - crater.coreRadius); x <= (int)(crater.center.f_82479_ + crater.coreRadius); x++) {
            for (int z = (int)(crater.center.f_82481_ - crater.coreRadius); z <= (int)(crater.center.f_82481_ + crater.coreRadius); z++) {
                if (crater.level.f_46441_.m_188500_() < 0.08) {
                    // Example with center y 64 and craterDepth 148.5: 64 - 133.65 = -69.65,
                    // truncated to -69. Where the bowl floor at a column is shallower than this,
                    // the spot is inside solid ground. placeDebrisBlockDynamicWithLighting then
                    // places only if the position just above passes m_60795_().
                    BlockPos pos = new BlockPos(x, (int)(crater.center.f_82480_ - crater.craterDepth * 0.9), z);
                    ChunkPos chunkPos = new ChunkPos(pos);
                    ChunkOperations ops = chunkMap.computeIfAbsent(chunkPos, ChunkOperations::new);

                    BlockState debrisBlock = getDebrisBlockState(crater.level);
                    ops.addDebrisPlacement(pos, debrisBlock);
                }
            }
        }
    }

    /**
     * Returns true without writing for states that pass m_60795_() or hold f_50752_ or f_50375_,
     * so those two blocks survive every DESTROY. Otherwise it returns the result of writing
     * f_50016_.
     */
    private static boolean destroyBlockAtPositionWithLighting(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return true;
        if (state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50375_)) return true;
        return setBlockWithLighting(level, pos, Blocks.f_50016_.m_49966_());
    }

    /**
     * Walks down from the planned position through m_60795_() and f_49990_ states, stopping at
     * m_141937_(). It then places the rim block one above where it stopped, if that spot is
     * m_60795_() or f_49990_. If the planned position is already solid, the block goes directly
     * above it when there is room, or not at all.
     */
    private static void placeRimBlockDynamicWithLighting(ServerLevel level, BlockPos pos, BlockState rimState) {

        BlockPos groundPos = pos;
        BlockState currentState = level.m_8055_(groundPos);

        while ((currentState.m_60795_() || currentState.m_60713_(Blocks.f_49990_)) &&
                groundPos.m_123342_() > level.m_141937_()) {
            groundPos = groundPos.m_7495_();
            currentState = level.m_8055_(groundPos);
        }

        BlockPos rimPos = groundPos.m_7494_();
        BlockState rimPosState = level.m_8055_(rimPos);

        if (rimPosState.m_60795_() || rimPosState.m_60713_(Blocks.f_49990_)) {
            setBlockWithLighting(level, rimPos, rimState);
        }
    }

    /**
     * Works like the rim helper, but only m_60795_() states are passed through and replaced, so
     * debris never displaces f_49990_ blocks.
     */
    private static void placeDebrisBlockDynamicWithLighting(ServerLevel level, BlockPos pos, BlockState debrisState) {
        BlockPos groundPos = pos;
        BlockState currentState = level.m_8055_(groundPos);

        while (currentState.m_60795_() && groundPos.m_123342_() > level.m_141937_()) {
            groundPos = groundPos.m_7495_();
            currentState = level.m_8055_(groundPos);
        }

        BlockPos debrisPos = groundPos.m_7494_();
        if (level.m_8055_(debrisPos).m_60795_()) {
            setBlockWithLighting(level, debrisPos, debrisState);
        }
    }

    /**
     * A uniform pick from the pool, so frequencies mirror the destroyed material: a pool of 700
     * f_50652_ and 300 f_50493_ entries yields them about 70% and 30% of the time. With an empty
     * pool the choice is 70% f_50652_ and 30% f_49994_.
     */
    private static BlockState getRimBlockStateFromPool(CraterData crater) {
        if (crater.rimMaterialPool.isEmpty()) {
            return crater.level.f_46441_.m_188501_() < 0.7F ?
                    Blocks.f_50652_.m_49966_() :
                    Blocks.f_49994_.m_49966_();
        }

        Block block = crater.rimMaterialPool.get(crater.level.f_46441_.m_188503_(crater.rimMaterialPool.size()));
        return block.m_49966_();
    }

    /**
     * f_50440_ and f_50195_ become f_50493_, and f_50069_ becomes f_50652_ 85% of the time and
     * stays itself otherwise. Every other block that passed the filter in processChunkDestruction
     * enters the pool unchanged.
     */
    private static Block toRimMaterial(BlockState state, RandomSource random) {
        Block block = state.m_60734_();

        if (block == Blocks.f_50440_ || block == Blocks.f_50195_) {
            return Blocks.f_50493_;
        }
        if (block == Blocks.f_50069_) {
            return random.m_188501_() < 0.85F ? Blocks.f_50652_ : Blocks.f_50069_;
        }

        return block;
    }

    /**
     * Keeps vegetation out of the rim pool. It tests "_log" with an underscore, unlike the bare
     * "log" in isVegetation, and it also lists f_49990_, so those blocks are never added.
     */
    private static boolean isVegetationBlock(BlockState state) {
        String id = state.m_60734_().m_7705_();
        return id.contains("leaves") ||
                id.contains("_log") ||
                id.contains("sapling") ||
                id.contains("mushroom") ||
                state.m_60713_(Blocks.f_50571_) ||
                state.m_60713_(Blocks.f_50130_) ||
                state.m_60713_(Blocks.f_50034_) ||
                state.m_60713_(Blocks.f_50359_) ||
                state.m_60713_(Blocks.f_50035_) ||
                state.m_60713_(Blocks.f_50360_) ||
                state.m_60713_(Blocks.f_50112_) ||
                state.m_60713_(Blocks.f_50111_) ||
                state.m_60713_(Blocks.f_50113_) ||
                state.m_60713_(Blocks.f_50114_) ||
                state.m_60713_(Blocks.f_50115_) ||
                state.m_60713_(Blocks.f_50116_) ||
                state.m_60713_(Blocks.f_50117_) ||
                state.m_60713_(Blocks.f_50118_) ||
                state.m_60713_(Blocks.f_50119_) ||
                state.m_60713_(Blocks.f_50120_) ||
                state.m_60713_(Blocks.f_50121_) ||
                state.m_60713_(Blocks.f_50071_) ||
                state.m_60713_(Blocks.f_50070_) ||
                state.m_60713_(Blocks.f_50355_) ||
                state.m_60713_(Blocks.f_50356_) ||
                state.m_60713_(Blocks.f_50357_) ||
                state.m_60713_(Blocks.f_50358_) ||
                state.m_60713_(Blocks.f_50191_) ||
                state.m_60713_(Blocks.f_50036_) ||
                state.m_60713_(Blocks.f_49990_);
    }

    /**
     * A single draw: below 0.60 gives f_49994_, otherwise f_50652_, a 60 / 40 split.
     */
    private static BlockState getDebrisBlockState(ServerLevel level) {
        double rand = level.f_46441_.m_188500_();

        if (rand < 0.60) return Blocks.f_49994_.m_49966_();
        else return Blocks.f_50652_.m_49966_();
    }

    /**
     * Copies five properties, f_61374_, f_61402_, f_61398_, f_61397_ and f_55923_, each only when
     * both states have it. A stairs block turned into f_50731_, for instance, keeps whichever of
     * them the two share. If an exception occurs it is logged, and the state is returned with the
     * properties copied up to that point.
     */
    private static BlockState preserveBlockStateProperties(BlockState original, BlockState newState) {
        try {
            if (original.m_61138_(BlockStateProperties.f_61374_) &&
                    newState.m_61138_(BlockStateProperties.f_61374_)) {
                newState = newState.m_61124_(BlockStateProperties.f_61374_,
                        original.m_61143_(BlockStateProperties.f_61374_));
            }
            if (original.m_61138_(BlockStateProperties.f_61402_) &&
                    newState.m_61138_(BlockStateProperties.f_61402_)) {
                newState = newState.m_61124_(BlockStateProperties.f_61402_,
                        original.m_61143_(BlockStateProperties.f_61402_));
            }
            if (original.m_61138_(BlockStateProperties.f_61398_) &&
                    newState.m_61138_(BlockStateProperties.f_61398_)) {
                newState = newState.m_61124_(BlockStateProperties.f_61398_,
                        original.m_61143_(BlockStateProperties.f_61398_));
            }
            if (original.m_61138_(BlockStateProperties.f_61397_) &&
                    newState.m_61138_(BlockStateProperties.f_61397_)) {
                newState = newState.m_61124_(BlockStateProperties.f_61397_,
                        original.m_61143_(BlockStateProperties.f_61397_));
            }
            if (original.m_61138_(RotatedPillarBlock.f_55923_) &&
                    newState.m_61138_(RotatedPillarBlock.f_55923_)) {
                newState = newState.m_61124_(RotatedPillarBlock.f_55923_,
                        original.m_61143_(RotatedPillarBlock.f_55923_));
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to preserve block properties: {}", e.getMessage());
        }
        return newState;
    }

    /**
     * Entry point that takes a general Level: anything that is not a ServerLevel is ignored, and
     * the float scale is widened to double.
     */
    public static void triggerExplosionDestruction(Level level, double x, double y, double z, float scale, double yieldKT) {
        if (level instanceof ServerLevel) {
            createCrater((ServerLevel) level, new Vec3(x, y, z), scale, yieldKT);
        }
    }

    public static int getActiveCraterCount() {
        return activeCraters.size();
    }

    /**
     * Drops every crater in mid-phase; blocks already changed stay as they are, and the remaining
     * queues are discarded.
     */
    public static void clearAllCraters() {
        activeCraters.clear();
    }

    /**
     * Creates an entry if the block has none, then sets the target's weight, replacing any earlier
     * weight for that target. Adding to a full table pushes its total above 1: a log entry (0.8 +
     * 0.2) given another 0.5 sums to 1.5, so at multiplier 0.75 the total is 1.125 and conversion
     * becomes certain.
     */
    public static void addThermalConversion(Block sourceBlock, Block targetBlock, double chance) {
        THERMAL_CONVERSIONS.computeIfAbsent(sourceBlock, BlockConversionEntry::new)
                .add(targetBlock, chance);
    }

    public static void addThermalConversion(Block sourceBlock, BlockState targetState, double chance) {
        THERMAL_CONVERSIONS.computeIfAbsent(sourceBlock, BlockConversionEntry::new)
                .add(targetState, chance);
    }

    /**
     * With its entry removed, a block is no longer changed by thermal conversion, but vaporization
     * and DESTROY operations still reach it.
     */
    public static void clearThermalConversion(Block sourceBlock) {
        THERMAL_CONVERSIONS.remove(sourceBlock);
    }

    /**
     * A read-only view of the live map: later edits show through it, but the entries it returns
     * and their conversions maps can still be changed.
     */
    public static Map<Block, BlockConversionEntry> getThermalConversions() {
        return Collections.unmodifiableMap(THERMAL_CONVERSIONS);
    }
}

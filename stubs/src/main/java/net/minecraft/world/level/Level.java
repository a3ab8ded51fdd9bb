// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A flat world (see LevelChunk.flatState) from y -64 to 319. Chunks are made on first write or
 * request; reads elsewhere are generated. Holds entities, redstone signals, time and weather.
 */
public class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(
            ResourceKey.m_135788_(new ResourceLocation("minecraft", "dimension")), new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Biome> PLAINS = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", "plains"));
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Holder<Biome> defaultBiome;
    private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
    private final Map<BlockPos, Integer> signals = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;

    protected Level(boolean clientSide, ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        Registry<Biome> biomes = registryAccess.m_175515_(Registries.f_256952_);
        this.defaultBiome = biomes.m_142003_(PLAINS) ? biomes.m_246971_(PLAINS) : null;
    }

    public RandomSource getRandom() { return f_46441_; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public RegistryAccess m_9598_() { return registryAccess; }
    public DamageSources m_269111_() { return damageSources; }
    public LevelLightEngine m_5518_() { return lightEngine; }

    public long m_46467_() { return gameTime; }
    public long getGameTime() { return m_46467_(); }
    public long m_46468_() { return dayTime; }
    public boolean m_46471_() { return raining; }
    public boolean m_46470_() { return thundering; }

    public int m_141937_() { return MIN_Y; }
    public int m_151558_() { return MAX_Y; }
    public int m_151560_() { return MIN_Y >> 4; }
    public int m_151561_() { return MAX_Y >> 4; }
    public int m_151566_(int sectionY) { return sectionY - m_151560_(); }

    // ---- blocks ----

    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(chunkKey(chunkX, chunkZ),
                k -> new LevelChunk(this, defaultBiome));
    }

    public LevelChunk m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return m_6325_(chunkX, chunkZ);
    }

    /** The chunk's long, mixed: Long's hash of the plain one (x ^ z) collides all around a centre. */
    private static long chunkKey(int chunkX, int chunkZ) {
        return ChunkPos.m_45589_(chunkX, chunkZ) * 0x9E3779B97F4A7C15L;
    }

    /** The last chunk read (chunks are never dropped): the crater reads millions of blocks a chunk at a time. */
    private record LastRead(long key, LevelChunk chunk) { }

    private LastRead lastRead;

    private BlockState getBlockState(int x, int y, int z) {
        if (y < MIN_Y || y >= MAX_Y) return Blocks.f_50016_.m_49966_();
        long key = chunkKey(x >> 4, z >> 4);
        LastRead last = lastRead;
        LevelChunk chunk = last != null && last.key == key ? last.chunk : chunks.get(key);
        if (chunk == null) return LevelChunk.flatState(y);
        if (last == null || last.chunk != chunk) lastRead = new LastRead(key, chunk);
        return chunk.m_183278_((y - MIN_Y) >> 4).m_62982_(x & 15, y & 15, z & 15);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return getBlockState(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /**
     * Flags: 1 notifies the six neighbours (neighborChanged), 64 marks a move. The replaced
     * block's onRemove runs on the server. Returns false when nothing changed.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        int y = pos.m_123342_();
        if (y < MIN_Y || y >= MAX_Y) return false;
        LevelChunk chunk = m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        BlockState old = chunk.m_183278_((y - MIN_Y) >> 4).m_62986_(pos.m_123341_() & 15, y & 15, pos.m_123343_() & 15, state);
        if (old == state) return false;
        if (!f_46443_) old.m_60734_().m_6810_(old, this, pos, state, (flags & 64) != 0);
        if ((flags & 1) != 0) updateNeighborsAt(pos, state.m_60734_());
        return true;
    }

    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (isMoving ? 64 : 0));
    }

    private void updateNeighborsAt(BlockPos pos, Block source) {
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            BlockState s = m_8055_(n);
            s.m_60734_().m_6861_(s, this, n, source, pos, false);
        }
    }

    /** addDestroyBlockEffect: particles are not drawn by the stand-in. */
    public void m_142052_(BlockPos pos, BlockState state) {
    }

    /**
     * Sets the redstone power (0-15) held at a position, as a lever or a console command would,
     * then notifies the block there and its six neighbours.
     */
    public void setSignal(BlockPos pos, int power) {
        if (power > 0) signals.put(pos, Math.min(15, power));
        else signals.remove(pos);
        BlockState here = m_8055_(pos);
        here.m_60734_().m_6861_(here, this, pos, here.m_60734_(), pos, false);
        updateNeighborsAt(pos, here.m_60734_());
    }

    /** The strongest signal held at the position itself or at one of its six neighbours. */
    public int m_277086_(BlockPos pos) {
        int best = signals.getOrDefault(pos, 0);
        for (Direction d : Direction.values()) {
            best = Math.max(best, signals.getOrDefault(pos.m_121945_(d), 0));
        }
        return best;
    }

    /** WORLD_SURFACE: one above the highest non-air block of the column. */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        int x = pos.m_123341_();
        int z = pos.m_123343_();
        int y = MAX_Y - 1;
        while (y >= MIN_Y && getBlockState(x, y, z).m_60795_()) y--;
        return new BlockPos(x, Math.max(y + 1, MIN_Y), z);
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return m_5452_(type, pos); }

    /**
     * A voxel walk from the context's start to its end; the first block that is neither air nor
     * a liquid is hit, at the point where the segment enters it.
     */
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.from;
        Vec3 d = ctx.to.m_82546_(from);
        int[] cell = {(int) Math.floor(from.x), (int) Math.floor(from.y), (int) Math.floor(from.z)};
        double[] dir = {d.x, d.y, d.z};
        double[] start = {from.x, from.y, from.z};
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int a = 0; a < 3; a++) {
            tDelta[a] = dir[a] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dir[a]);
            tMax[a] = dir[a] > 0 ? (cell[a] + 1 - start[a]) / dir[a]
                    : dir[a] < 0 ? (start[a] - cell[a]) / -dir[a] : Double.POSITIVE_INFINITY;
        }
        int axis = -1;
        double t = 0;
        while (t <= 1.0) {
            BlockState state = getBlockState(cell[0], cell[1], cell[2]);
            if (!state.m_60795_() && !state.m_60713_(Blocks.f_49990_) && !state.m_60713_(Blocks.f_49991_)) {
                double[] hit = {from.x + d.x * t, from.y + d.y * t, from.z + d.z * t};
                // On the face the ray entered through, the coordinate is exactly the face plane.
                if (axis >= 0) hit[axis] = dir[axis] > 0 ? cell[axis] : cell[axis] + 1;
                return new BlockHitResult(new Vec3(hit[0], hit[1], hit[2]), false);
            }
            axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            t = tMax[axis];
            tMax[axis] += tDelta[axis];
            cell[axis] += dir[axis] > 0 ? 1 : -1;
        }
        return new BlockHitResult(ctx.to, true);
    }

    public BlockHitResult clip(ClipContext ctx) { return m_45547_(ctx); }

    // ---- entities ----

    public boolean m_7967_(Entity entity) {
        return entities.add(entity);
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box)) found.add(type.cast(e));
        }
        return found;
    }
}

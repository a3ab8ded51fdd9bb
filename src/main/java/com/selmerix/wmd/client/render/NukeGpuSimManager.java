/*
 * Runs a particle simulation that lives on the GPU: each particle's state is held in a fixed
 * 112-byte slot of one storage buffer, a tick compute pass advances the slots, and a pack compute
 * pass writes 48 bytes per slot into a second buffer that the particle renderer draws. On the CPU
 * side, slot indices come from a last-in-first-out free list or from a rising high-water mark, and
 * new slot contents and slot kills wait in two lists, each guarded by its own lock. On the render
 * thread, drainStagingAndTick applies kills, then uploads, then torex data, and then dispatches
 * over slots below the high-water mark. packAndDraw then packs the range that the last dispatch
 * covered. Nothing works until init succeeds, and cleanup deletes every GL object so that init can
 * run again.
 */
package com.selmerix.wmd.client.render;

import com.selmerix.wmd.config.ClientConfig;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL42;
import org.lwjgl.opengl.GL43;

public class NukeGpuSimManager {
    
    private static final Logger LOGGER = LogManager.getLogger("NukeGpuSim");
    
    // SSBO entry stride: 28 ints * 4 bytes
    public static final int SIM_STRIDE = 112;
    
    // Torex struct stride: 20 ints * 4 bytes
    public static final int TOREX_STRIDE = 80;
    
    // Max number of particles and visual torexes
    public static int MAX_TOREXES = 32;
    /**
     * Both limits are public and mutable. init overwrites MAX_SLOTS with the configured particle
     * count and resets MAX_TOREXES to 32 before it sizes the buffers, so the bounds checks use the
     * values read at the last init.
     */
    public static int MAX_SLOTS = 2000000;
    
    // Shader paths
    private static final ResourceLocation TICK_SHADER =
        new ResourceLocation("wmd", "shaders/nuke_sim_tick.glsl");
    private static final ResourceLocation PACK_SHADER =
        new ResourceLocation("wmd", "shaders/nuke_sim_pack.glsl");
    
    // SSBO handles
    private static int simSsbo = -1;
    private static int torexSsbo = -1;
    private static int renderSsbo = -1;
    private static int scratchSsbo = -1;
    
    // Shader programs
    private static int tickProg = -1;
    private static int packProg = -1;
    
    // Uniform locations — tick
    private static int uHighWater = -1;

    
    // Uniform locations — pack
    private static int uCamera = -1;
    /**
     * A location of -1 means the linked shader has no active uniform of that name. Each setter
     * below is skipped in that case, so a shader without that uniform still runs.
     */
    private static int uPartialTicks = -1;
    private static int uCount = -1;
    private static int uPackTextureMode       = -1;
    private static int uPackMainNukeCount     = -1;
    private static int uPackSizeMultiplier    = -1;
    private static int uPackMaxRenderDist     = -1;
    
    // Slot management
    private static final ArrayDeque<Integer> freeSlots = new ArrayDeque<>();
    /**
     * This is the next never-used slot index. A freed slot stays below it and so stays inside the
     * dispatched range, because only init, resetSlots and cleanup lower it.
     */
    private static int highWater = 0;
    
    // Staging queue (drained in drainStagingAndTick)
    private static final ArrayList<int[]> stagingQueue = new ArrayList<>();
    /**
     * Slots whose flags int is zeroed on the GPU at the next drain, before that drain's staged
     * uploads.
     */
    private static final ArrayList<Integer> killQueue = new ArrayList<>();
    
    // Number of slots that contain valid data (for pack dispatch)
    private static int activeHighWater = 0;
    
    /**
     * This is set only at the end of a fully successful init. A failed shader build leaves it
     * false, so the next init call retries and every guarded entry point stays a no-op.
     */
    private static boolean initialized = false;
    
    // ---- Lifecycle ----
    
    public static void init() {
        if (initialized) return;
        RenderSystem.assertOnRenderThread();
        
        MAX_SLOTS = ClientConfig.MAX_PARTICLES.get();
        MAX_TOREXES = 32;
        
        tickProg = buildComputeProgram(TICK_SHADER);
        // If the tick program fails, nothing else is built. If the pack program fails, the tick
        // program is deleted as well, so a later init starts with no leftover program.
        if (tickProg <= 0) {
            LOGGER.error("[NukeGpuSim] Tick shader compile/link failed.");
            return;
        }
        uHighWater = GL20.glGetUniformLocation(tickProg, "uHighWater");
        packProg = buildComputeProgram(PACK_SHADER);
        if (packProg <= 0) {
            LOGGER.error("[NukeGpuSim] Pack shader compile/link failed.");
            GL20.glDeleteProgram(tickProg); tickProg = -1;
            return;
        }
        
        uCamera = GL20.glGetUniformLocation(packProg, "uCamera");
        uPartialTicks = GL20.glGetUniformLocation(packProg, "uPartialTicks");
        uCount = GL20.glGetUniformLocation(packProg, "uCount");
        uPackTextureMode       = GL20.glGetUniformLocation(packProg, "uTextureMode");
        uPackMainNukeCount     = GL20.glGetUniformLocation(packProg, "uMainNukeTexCount");
        uPackSizeMultiplier    = GL20.glGetUniformLocation(packProg, "uSizeMultiplier");
        uPackMaxRenderDist     = GL20.glGetUniformLocation(packProg, "uMaxRenderDist");
        
        // Allocate SSBOs
        simSsbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, simSsbo);
        // The cast to long comes before the multiply; at the default 2,000,000 slots this is
        // 224,000,000 bytes.
        GL15.glBufferData(GL43.GL_SHADER_STORAGE_BUFFER, (long) MAX_SLOTS * SIM_STRIDE, GL15.GL_DYNAMIC_DRAW);
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);
        
        torexSsbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, torexSsbo);
        GL15.glBufferData(GL43.GL_SHADER_STORAGE_BUFFER, (long) MAX_TOREXES * TOREX_STRIDE, GL15.GL_DYNAMIC_DRAW);
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);
        
        // render ssbo: 3 * 4 * 4 = 48 bytes per slot
        int renderCap = MAX_SLOTS * 3 * 4 * 4;
        // renderCap is an int: 2,000,000 slots * 48 gives 96,000,000 bytes. The scratch buffer
        // gets the same size and, in this class, is only passed to the renderer alongside
        // renderSsbo.
        renderSsbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, renderSsbo);
        GL15.glBufferData(GL43.GL_SHADER_STORAGE_BUFFER, renderCap, GL15.GL_DYNAMIC_COPY);
        
        scratchSsbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, scratchSsbo);
        GL15.glBufferData(GL43.GL_SHADER_STORAGE_BUFFER, renderCap, GL15.GL_DYNAMIC_COPY);
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);
        
        freeSlots.clear();
        highWater = 0;
        synchronized (stagingQueue) {
            stagingQueue.clear();
        }
        
        initialized = true;
    }
    
    public static boolean isInitialized() {
        return initialized;
    }
    
    public static int getSimSsbo() {
        return simSsbo;
    }
    
    public static int getActiveHighWater() {
        return activeHighWater;
    }
    
    // ---- Slot Management ----
    
    public static int allocateSlot() {
        // Freed slots are reused first. push and poll both work on the head of the deque, so the
        // most recently freed slot comes back first. Only when no slot is free does it return
        // highWater and advance it; for example, with highWater 5 it returns 5 and highWater
        // becomes 6. It returns -1 before init or once highWater reaches MAX_SLOTS.
        if (!initialized) return -1;
        if (!freeSlots.isEmpty()) {
            return freeSlots.poll();
        }
        if (highWater >= MAX_SLOTS) {
            LOGGER.error("[NukeGpuSim] Out of slots. MAX_SLOTS={}", MAX_SLOTS);
            return -1;
        }
        return highWater++;
    }
    
    public static void freeSlot(int slot) {
        // Out-of-range indices are ignored. The slot becomes reusable, but its GPU bytes are left
        // as they are and it stays below highWater, so it remains in the dispatched range.
        if (slot < 0 || slot >= MAX_SLOTS) return;
        freeSlots.push(slot);
    }
    
    /**
     * Frees a slot AND kills it on the GPU by zeroing its
     * flags int (offset 72) before the next tick dispatch.
     */
    public static void freeSlotAndKillOnGpu(int slot) {
        if (slot < 0 || slot >= MAX_SLOTS) return;
        // The slot is reusable at once. Kills are applied before staged uploads in the same drain,
        // so a slot re-initialised before the next drain keeps its new data.
        freeSlots.push(slot);
        
        // drainStagingAndTick copies and clears this list under the same lock. For example,
        // killing slot 5 later writes four zero bytes at 5 * 112 + 72 = 632.
        synchronized (killQueue) {
            killQueue.add(slot);
        }
    }
    
    /**
     * Queues a 28-int particle state array for upload into the given slot.
     * The data is flushed to the GPU in drainStagingAndTick
     */
    public static void queueSlotInit(int slot, int[] data28) {
        // Negative slots, null arrays and arrays shorter than 28 are rejected, and any elements
        // past 28 are dropped. The data is copied into a new 29-int entry with the slot in element
        // 0, so the caller may reuse its array.
        if (slot < 0 || data28 == null || data28.length < 28) return;
        int[] entry = new int[29];
        entry[0] = slot;
        System.arraycopy(data28, 0, entry, 1, 28);
        synchronized (stagingQueue) {
            stagingQueue.add(entry);
        }
    }
    
    // ---- Tick ----
    
    /**
     * Uploads accumulated staging data to the SSBO and dispatches the tick
     * @param torexBuf ByteBuffer containing packed TorexState structs
     * @param numTorexes number of active torexes
     */
    public static void drainStagingAndTick(ByteBuffer torexBuf, int numTorexes) {
        // Each queue is copied and cleared while its lock is held, and the GL uploads happen after
        // the lock is released, so producers wait only for the copy.
        if (!initialized || tickProg <= 0) return;
        RenderSystem.assertOnRenderThread();
        
        // ---- 1. FLUSH KILL QUEUE ----
        // Zero the flags int (offset 72 bytes = particle int[18]) so active=0 before any
        // tick this frame. We only overwrite 4 bytes per slot rather than the full 112
        ArrayList<Integer> kills;
        synchronized (killQueue) {
            if (killQueue.isEmpty()) {
                kills = null;
            } else {
                kills = new ArrayList<>(killQueue);
                killQueue.clear();
            }
        }
        if (kills != null) {
            // One 4-byte zero buffer serves every kill. The rewind resets its position after each
            // glBufferSubData so that the next write sends the same four bytes.
            ByteBuffer zeroBuf = BufferUtils.createByteBuffer(4);
            zeroBuf.putInt(0);
            zeroBuf.flip();
            GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, simSsbo);
            for (int slot : kills) {
                GL15.glBufferSubData(GL43.GL_SHADER_STORAGE_BUFFER,
                    (long) slot * SIM_STRIDE + 18L * 4L, zeroBuf);
                zeroBuf.rewind();
            }
            GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);
        }
        
        // ---- 2. FLUSH STAGING QUEUE ----
        ArrayList<int[]> staged;
        synchronized (stagingQueue) {
            if (stagingQueue.isEmpty()) {
                staged = null;
            } else {
                staged = new ArrayList<>(stagingQueue);
                stagingQueue.clear();
            }
        }
        if (staged != null) {
            // One 112-byte buffer is refilled for each entry: clear resets it, the 28 puts fill
            // it, and flip limits it to those 112 bytes for the write at slot * 112.
            ByteBuffer slotBuf = BufferUtils.createByteBuffer(SIM_STRIDE); // 112 bytes = 28 ints
            GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, simSsbo);
            for (int[] entry : staged) {
                int slot = entry[0];
                slotBuf.clear();
                for (int i = 0; i < 28; i++) {
                    slotBuf.putInt(entry[i + 1]);
                }
                slotBuf.flip();
                GL15.glBufferSubData(GL43.GL_SHADER_STORAGE_BUFFER, (long) slot * SIM_STRIDE, slotBuf);
                // This keeps highWater above every written slot. It matters only for slots not
                // obtained from allocateSlot; for example, staging slot 900 while highWater is 10
                // raises it to 901.
                if (slot >= highWater) highWater = slot + 1;
            }
            GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);
        }
        
        // Nothing has been allocated or staged yet, so there is no range to tick, and
        // activeHighWater keeps its old value.
        if (highWater <= 0) return;
        
        // ---- 3. UPLOAD TOREX DATA ----
        // torexBuf is uploaded as-is after a rewind
        if (numTorexes > 0 && torexBuf != null) {
            // The bytes from position 0 to the limit go to offset 0 of torexSsbo, so they must fit
            // in MAX_TOREXES * 80 = 2,560 bytes. numTorexes only gates this upload and is never
            // sent to the shader; when it is zero, the previous torex data stays in the buffer.
            torexBuf.rewind();
            GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, torexSsbo);
            GL15.glBufferSubData(GL43.GL_SHADER_STORAGE_BUFFER, 0L, torexBuf);
            GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);
        }
        
        // ---- 4. DISPATCH TICK — ALWAYS, even if numTorexes == 0 ----
        int groups = (highWater + 255) / 256;
        
        // groups rounds up to whole groups of 256. For example, highWater 1,000 gives (1,000 +
        // 255) / 256 = 4 groups, which is 1,024 invocations, and uHighWater carries the real slot
        // count.
        GL20.glUseProgram(tickProg);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, simSsbo);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 1, torexSsbo);
        
        if (uHighWater >= 0) GL30.glUniform1ui(uHighWater, highWater);
        
        GL43.glDispatchCompute(groups, 1, 1);
        // The barrier makes the tick's storage writes visible to later shader storage reads, such
        // as the pack pass.
        GL42.glMemoryBarrier(GL43.GL_SHADER_STORAGE_BARRIER_BIT);
        
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, 0);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 1, 0);
        GL20.glUseProgram(0);
        
        // This is set only after a dispatch, so packAndDraw never packs beyond the range the tick
        // last covered.
        activeHighWater = highWater;
    }
    
    // ---- Pack & Draw ----
    
    /**
     * Dispatches the pack shader and draws the packed particles.
     * Call this each frame for GPU-resident particles (no CPU path needed).
     */
    public static void packAndDraw(Vec3 cameraPos, float partialTicks, Matrix4f modelView, Matrix4f proj) {
        // The method skips before init, before the first tick dispatch, or when there is no pack
        // program. Calling it again without a new tick repacks the same state with the new camera
        // and partialTicks.
        if (!initialized || activeHighWater <= 0 || packProg <= 0) return;
        if (simSsbo == -1 || renderSsbo == -1) return;
        RenderSystem.assertOnRenderThread();
        
        int count = activeHighWater;
        int groups = (count + 255) / 256;
        
        // Dispatch pack compute — reads from simSsbo, writes to renderSsbo
        GL20.glUseProgram(packProg);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, simSsbo);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 1, torexSsbo);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 2, renderSsbo);
        
        // The camera goes to the pack shader as a uniform, and the renderer below gets zero
        // offsets.
        if (uCamera >= 0) GL20.glUniform3f(uCamera, (float) cameraPos.f_82479_, (float) cameraPos.f_82480_, (float) cameraPos.f_82481_);
        if (uPartialTicks >= 0) GL20.glUniform1f(uPartialTicks, partialTicks);
        if (uCount >= 0) GL30.glUniform1ui(uCount, count);
        if (uPackTextureMode       >= 0) GL20.glUniform1i(uPackTextureMode,
                ClientConfig.PARTICLE_TEXTURE_MODE.get().ordinal());
        if (uPackMainNukeCount     >= 0) GL20.glUniform1i(uPackMainNukeCount, NukeGpuParticleRenderer.getMainNukeLayerCount());
        if (uPackSizeMultiplier    >= 0) GL20.glUniform1f(uPackSizeMultiplier,
                ClientConfig.PARTICLE_SIZE_MULTIPLIER.get().floatValue());
        if (uPackMaxRenderDist >= 0) {
            // The Distant Horizons distance is used when its rendering is on and the distance is
            // positive. Otherwise a client option value times 16 is used; for example, 12 becomes
            // 192, and a config scale of 1.5 then makes 288.
            float dhRenderDist = DistantHorizonsCompat.getDhRenderDistBlocks();
            float maxRenderDist;
            if (DistantHorizonsCompat.isDhRenderingEnabled() && dhRenderDist > 0) {
                maxRenderDist = dhRenderDist;
            } else {
                maxRenderDist = Minecraft.m_91087_().f_91066_.m_231984_().m_231551_() * 16.0f;
            }
            maxRenderDist *= ClientConfig.PARTICLE_RENDER_DISTANCE_SCALE.get().floatValue();
            GL20.glUniform1f(uPackMaxRenderDist, maxRenderDist);
        }
        
        GL43.glDispatchCompute(groups, 1, 1);
        GL42.glMemoryBarrier(GL43.GL_SHADER_STORAGE_BARRIER_BIT);
        
        // Unbind
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, 0);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 1, 0);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 2, 0);
        GL20.glUseProgram(0);
        
        // Draw from the filled GPU buffer
        NukeGpuParticleRenderer.renderGpuResident(
            renderSsbo, scratchSsbo, count,
            modelView, proj, 0f, 0f, 0f, partialTicks);
    }
    
    // ---- Utility ----
    
    public static void resetSlots() {
        // Slot and queue bookkeeping is cleared, but the GL buffers, the programs and the GPU
        // contents are kept. With activeHighWater at 0, packAndDraw draws nothing until the next
        // tick dispatch.
        freeSlots.clear();
        highWater = 0;
        activeHighWater = 0;
        synchronized (stagingQueue) {
            stagingQueue.clear();
        }
        synchronized (killQueue) {
            killQueue.clear();
        }
    }
    
    public static void cleanup() {
        if (!initialized) return;
        
        // Each handle is deleted only if it is set and is then reset to -1, so a later init can
        // rebuild everything.
        if (simSsbo != -1) { GL15.glDeleteBuffers(simSsbo); simSsbo = -1; }
        if (torexSsbo != -1) { GL15.glDeleteBuffers(torexSsbo); torexSsbo = -1; }
        if (renderSsbo != -1) { GL15.glDeleteBuffers(renderSsbo); renderSsbo = -1; }
        if (scratchSsbo != -1) { GL15.glDeleteBuffers(scratchSsbo); scratchSsbo = -1; }
        if (tickProg > 0) { GL20.glDeleteProgram(tickProg); tickProg = -1; }
        if (packProg > 0) { GL20.glDeleteProgram(packProg); packProg = -1; }
        
        freeSlots.clear();
        highWater = 0;
        activeHighWater = 0;
        synchronized (stagingQueue) {
            stagingQueue.clear();
        }
        synchronized (killQueue) {
            killQueue.clear();
        }
        initialized = false;
    }
    
    /**
     * Compiles one compute shader from a resource and links it alone into a program. It returns -1
     * and logs the info log if the source is missing or if compiling or linking fails. The shader
     * object is deleted after linking, because the program already holds what it needs.
     */
    private static int buildComputeProgram(ResourceLocation loc) {
        String src = loadSource(loc);
        if (src == null) return -1;
        
        int shader = GL20.glCreateShader(GL43.GL_COMPUTE_SHADER);
        GL20.glShaderSource(shader, src);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            LOGGER.error("[NukeGpuSim] Compile ({}): {}", loc.m_135815_(), GL20.glGetShaderInfoLog(shader));
            GL20.glDeleteShader(shader);
            return -1;
        }
        
        int prog = GL20.glCreateProgram();
        GL20.glAttachShader(prog, shader);
        GL20.glLinkProgram(prog);
        GL20.glDeleteShader(shader);
        
        if (GL20.glGetProgrami(prog, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            LOGGER.error("[NukeGpuSim] Link ({}): {}", loc.m_135815_(), GL20.glGetProgramInfoLog(prog));
            GL20.glDeleteProgram(prog);
            return -1;
        }
        return prog;
    }
    
    /**
     * Reads the resource as UTF-8 and joins its lines with newlines, so the result has no trailing
     * newline. It returns null if the resource is absent or reading throws an IOException.
     */
    private static String loadSource(ResourceLocation rl) {
        try {
            Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(rl);
            if (res.isPresent()) {
                try (InputStream is = res.get().m_215507_();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                    return reader.lines().collect(Collectors.joining("\n"));
                }
            }
            LOGGER.error("[NukeGpuSim] Not found: {}", rl);
        } catch (IOException e) {
            LOGGER.error("[NukeGpuSim] IO error: {}", e.getMessage());
        }
        return null;
    }
}

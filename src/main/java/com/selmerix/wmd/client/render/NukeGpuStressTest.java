/*
 * Drives a fixed load of one million particles on the GPU without any slot bookkeeping: a compute
 * shader is dispatched over a buffer of 48-byte particle records, and that same buffer is drawn
 * directly by the particle renderer. init builds the program and two buffers once on the render
 * thread. render dispatches and draws only if init succeeded, and cleanup deletes everything so
 * that init can run again.
 */
package com.selmerix.wmd.client.render;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL42;
import org.lwjgl.opengl.GL43;

public class NukeGpuStressTest {
    
    private static final Logger LOGGER = LogManager.getLogger("NukeStressTest");
    
    /**
     * This flag is public and mutable but is read only by isEnabled; init and render run
     * regardless of it.
     */
    public static boolean ENABLED = false;
    public static final int STRESS_COUNT = 1_000_000;
    
    private static final ResourceLocation SIM_SHADER =
        new ResourceLocation("wmd", "shaders/nuke_stress_sim.glsl");
    
    private static int simSsbo = -1;
    private static int simScratchSsbo = -1;
    private static int simProg = -1;
    private static int uSimCount = -1;
    private static int uSimTime = -1;
    
    private static boolean initialized = false;
    
    public static boolean isEnabled() {
        return ENABLED;
    }
    
    public static boolean isInitialized() {
        return initialized;
    }
    
    public static void init() {
        // A failed shader build returns before any buffer is created and leaves initialized false,
        // so the next call retries.
        if (initialized) return;
        RenderSystem.assertOnRenderThread();
        
        simProg = buildComputeProgram(SIM_SHADER);
        if (simProg <= 0) {
            LOGGER.error("[NukeStressTest] Simulation shader failed, stress test disabled.");
            return;
        }
        uSimCount = GL20.glGetUniformLocation(simProg, "uCount");
        uSimTime = GL20.glGetUniformLocation(simProg, "uTime");
        
        // 48 bytes per particle
        int capacity = STRESS_COUNT * 48;
        
        // 1,000,000 * 48 gives 48,000,000 bytes. The record size matches the simulation manager's
        // pack output, and this buffer is passed to renderGpuResident where the manager passes
        // renderSsbo. The scratch buffer is sized to match.
        simSsbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, simSsbo);
        GL15.glBufferData(GL43.GL_SHADER_STORAGE_BUFFER, capacity, GL15.GL_DYNAMIC_COPY);
        
        simScratchSsbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, simScratchSsbo);
        GL15.glBufferData(GL43.GL_SHADER_STORAGE_BUFFER, capacity, GL15.GL_DYNAMIC_COPY);
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);
        
        initialized = true;
    }
    
    public static void render(Matrix4f modelView, Matrix4f proj, float partialTicks) {
        // Dispatches and draws on every call, with no separate tick step; partialTicks reaches
        // only the renderer, not the shader.
        if (!initialized) return;
        RenderSystem.assertOnRenderThread();
        
        float time = Minecraft.m_91087_().f_91073_.m_46467_();
        
        // Dispatch simulation
        GL20.glUseProgram(simProg);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, simSsbo);
        if (uSimCount >= 0) GL30.glUniform1ui(uSimCount, STRESS_COUNT);
        if (uSimTime >= 0) GL20.glUniform1f(uSimTime, time);
        
        // Local size is 256
        int simGroups = (STRESS_COUNT + 255) / 256;
        // (1,000,000 + 255) / 256 = 3,907 groups, which is 1,000,192 invocations, and uCount
        // carries the real count of 1,000,000.
        GL43.glDispatchCompute(simGroups, 1, 1);
        // The barrier makes the simulation's storage writes visible before the same buffer goes to
        // the renderer.
        GL42.glMemoryBarrier(GL43.GL_SHADER_STORAGE_BARRIER_BIT);
        
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, 0);
        GL20.glUseProgram(0);
        
        // Render the simulated particles
        Vec3 cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        // On this path, the negated camera position passed as the renderer's offset is the only
        // camera input.
        float ox = -(float)cam.f_82479_;
        float oy = -(float)cam.f_82480_;
        float oz = -(float)cam.f_82481_;
        
        NukeGpuParticleRenderer.renderGpuResident(
            simSsbo, simScratchSsbo, STRESS_COUNT,
            modelView, proj, ox, oy, oz, partialTicks);
    }
    
    public static void cleanup() {
        // This runs only after a successful init. Each handle is reset to -1 so that a later init
        // rebuilds from scratch.
        if (!initialized) return;
        if (simSsbo != -1) { GL15.glDeleteBuffers(simSsbo); simSsbo = -1; }
        if (simScratchSsbo != -1) { GL15.glDeleteBuffers(simScratchSsbo); simScratchSsbo = -1; }
        if (simProg > 0) { GL20.glDeleteProgram(simProg); simProg = -1; }
        initialized = false;
    }
    
    /**
     * Uses the same compile-and-link steps as the simulation manager and returns -1 on any
     * failure, but its log lines leave out the resource path.
     */
    private static int buildComputeProgram(ResourceLocation loc) {
        String src = loadSource(loc);
        if (src == null) return -1;
        int shader = GL20.glCreateShader(GL43.GL_COMPUTE_SHADER);
        GL20.glShaderSource(shader, src);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            LOGGER.error("[NukeStressTest] Compile: {}", GL20.glGetShaderInfoLog(shader));
            GL20.glDeleteShader(shader); return -1;
        }
        int prog = GL20.glCreateProgram();
        GL20.glAttachShader(prog, shader);
        GL20.glLinkProgram(prog);
        GL20.glDeleteShader(shader);
        if (GL20.glGetProgrami(prog, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            LOGGER.error("[NukeStressTest] Link: {}", GL20.glGetProgramInfoLog(prog));
            GL20.glDeleteProgram(prog); return -1;
        }
        return prog;
    }
    
    private static String loadSource(ResourceLocation rl) {
        try {
            Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(rl);
            if (res.isPresent()) {
                try (InputStream is = res.get().m_215507_();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                    return reader.lines().collect(Collectors.joining("\n"));
                }
            }
            LOGGER.error("[NukeStressTest] Not found: {}", rl);
        } catch (IOException e) {
            LOGGER.error("[NukeStressTest] IO error: {}", e.getMessage());
        }
        return null;
    }
}

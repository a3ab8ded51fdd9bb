/*
 * Draws buffers of 48-byte particle records as instanced quads with custom OpenGL shaders, then
 * layers bloom, a flash overlay and optional depth debug views over the frame. Callers run init
 * once on the render thread, then each frame call beginFrame, then render or renderGpuResident any
 * number of times, then endFrame; the draw methods do nothing unless beginFrame has set
 * frameActive. beginFrame builds a merged depth texture and clears the bloom and opaque-depth
 * targets. Each draw sorts the particle buffer, on the CPU or with a four-pass GPU radix sort,
 * then runs a depth-capture pass and a blended colour pass. The last draw's buffer, count,
 * matrices and origin stay in static fields so endFrame can redraw them for bloom and hand them to
 * NukeVolumetricRenderer, and cleanup releases every GL object held in those fields.
 */
package com.selmerix.wmd.client.render;

import com.selmerix.wmd.config.ClientConfig;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GL42;
import org.lwjgl.opengl.GL43;

public class NukeGpuParticleRenderer {

    private static final Logger LOGGER = LogManager.getLogger("NukeGpuParticle");

    private static final ResourceLocation VERTEX_SHADER   = new ResourceLocation("wmd", "shaders/nuke_particle.vsh");
    private static final ResourceLocation FRAGMENT_SHADER = new ResourceLocation("wmd", "shaders/nuke_particle.fsh");
    /**
     * OIT_VERT_SHADER is the vertex stage paired with every full-screen fragment pass below (blur,
     * composites, depth merge and both debug views); those passes all draw the same four-vertex
     * quad from vao.
     */
    private static final ResourceLocation OIT_VERT_SHADER  = new ResourceLocation("wmd", "shaders/oit_composite.vsh");
    /**
     * These four compute shaders run together once per 8-bit radix pass in dispatchRadixSort, in
     * the order histogram, global scan, per-group scan, scatter.
     */
    private static final ResourceLocation RADIX_HISTOGRAM_SHADER = new ResourceLocation("wmd", "shaders/nuke_radix_histogram.glsl");
    private static final ResourceLocation RADIX_SCAN_SHADER      = new ResourceLocation("wmd", "shaders/nuke_radix_scan.glsl");
    private static final ResourceLocation RADIX_SCATTER_SHADER   = new ResourceLocation("wmd", "shaders/nuke_radix_scatter.glsl");
    private static final ResourceLocation RADIX_WGSCAN_SHADER    = new ResourceLocation("wmd", "shaders/nuke_radix_wgscan.glsl");
    private static final ResourceLocation BLOOM_BLUR_SHADER      = new ResourceLocation("wmd", "shaders/nuke_bloom_blur.fsh");
    private static final ResourceLocation BLOOM_COMP_SHADER      = new ResourceLocation("wmd", "shaders/nuke_bloom_composite.fsh");
    private static final ResourceLocation FLASH_COMP_SHADER      = new ResourceLocation("wmd", "shaders/nuke_flash_composite.fsh");
    private static final ResourceLocation DEPTH_MERGE_SHADER     = new ResourceLocation("wmd", "shaders/nuke_depth_merge.fsh");
    private static final ResourceLocation DH_DEPTH_DEBUG_SHADER = new ResourceLocation("wmd", "shaders/nuke_dh_depth_debug.fsh");
    private static final ResourceLocation MERGED_DEPTH_DEBUG_SHADER = new ResourceLocation("wmd", "shaders/nuke_merged_depth_debug.fsh");

    /**
     * Bytes per particle record, 12 floats. render sizes uploads as count times this stride, and
     * dispatchCpuSort reads floats 4 to 6 of each record as the position it sorts by.
     */
    public static final int PARTICLE_STRIDE = 48;

    /**
     * vao holds the unit quad and is also bound by every full-screen pass here; getVao exposes it
     * to the rest of the package.
     */
    private static int vao        = -1;
    private static int quadVbo    = -1;
    /**
     * ssbo receives the records uploaded by render; scratchSsbo is the ping-pong target of the
     * radix sort. Both are always reallocated together at ssboCapacity bytes.
     */
    private static int ssbo         = -1;
    private static int scratchSsbo  = -1;
    /**
     * histogramSsbo holds 256 global 32-bit counters (1,024 bytes); wgHistSsbo holds 256 counters
     * for each of up to MAX_GROUPS work groups.
     */
    private static int histogramSsbo = -1;
    private static int wgHistSsbo    = -1;
    /**
     * Program ids stay -1 when a build fails, and every use below checks for a value above 0
     * first.
     */
    private static int shaderProg = -1;
    private static int histogramProg = -1;
    private static int scanProg      = -1;
    private static int scatterProg   = -1;
    private static int wgScanProg    = -1;

    /**
     * 4,194,304 bytes fit 87,381 records of 48 bytes. render doubles the needed size when a frame
     * exceeds it, and nothing in this class lowers the value again, cleanup included.
     */
    private static int ssboCapacity = 4_194_304;

    // Work groups of 256 needed for 4,000,000 particles, the largest maxParticles
    private static final int MAX_GROUPS = (4_000_000 + 255) / 256;

    /**
     * bloomExtractTex is a full-size RGBA16F target; bloomMipTextures[i] is the extract size
     * halved i + 1 times. bloomMipCount records the configured level count at the last rebuild,
     * and beginFrame compares it to the config to decide when to rebuild.
     */
    private static int bloomExtractTex = -1;
    private static int bloomExtractFbo = -1;
    private static int[] bloomMipTextures = new int[0];
    private static int   bloomMipCount    = 0;
    private static int bloomBlurFbo = -1;

    private static int blurProg = -1;
    private static int bloomCompProg = -1;

    /**
     * Uniform locations are -1 when the linked program has no such uniform, and each upload is
     * skipped in that case.
     */
    private static int uBlurDir = -1;
    private static int uBlurTex = -1;
    private static int uBlurMode = -1;
    private static int uBloomCompTex = -1;
    private static int uBloomCompStr = -1;
    /**
     * Size of the bloom targets from the last beginFrame; 0 until then, so endFrame and
     * dispatchFlash fall back to the f_83915_ and f_83916_ fields when they are still 0.
     */
    private static int bloomFboW = 0;
    private static int bloomFboH = 0;

    /**
     * Sent to the particle shader as uDebugMode, 1 when true and 0 when false, on every
     * drawParticles call.
     */
    public static boolean debugViewSpaceZ = false;
    private static int uDebugMode = -1;

    public static boolean cpuSort = false;

    private static int opaqueDepthPassCounter = 0;

    /**
     * When true the DH depth overlay is drawn both at the end of endFrame and by
     * renderDebugOverlays.
     */
    public static boolean debugDhDepth = false;
    private static int dhDepthDebugProg = -1;
    private static int uDhDebugTex      = -1;
    private static int uDhDebugMainTex   = -1;
    private static int uDhDebugInvScreen = -1;

    /**
     * When true endFrame draws depthMergeTex as a full-screen overlay after the flash pass.
     */
    public static boolean debugMergedDepth = false;
    private static int mergedDepthDebugProg = -1;
    private static int uMergedDebugTex      = -1;
    private static int uMergedDebugInvScreen = -1;

    private static int flashCompProg = -1;
    private static int uFlashOpacity = -1;

    /**
     * Partial ticks from the latest render or renderGpuResident call; endFrame has no tick
     * argument, so dispatchFlash reads this value.
     */
    private static float cachedPartialTicks = 0f;

    /**
     * depthMergeTex is an R32F colour target rebuilt whenever the frame size changes;
     * buildMergedDepth clears it to 1e10 before each merge.
     */
    private static int depthMergeTex = -1;
    private static int depthMergeFbo = -1;
    private static int depthMergeProg = -1;
    private static int uMergeMainDepth    = -1;
    private static int uMergeDhDepth      = -1;
    private static int uMergeInvScreenSize = -1;
    private static int uMergeMcNear       = -1;
    private static int uMergeMcFar        = -1;
    private static int uMergeDhNear       = -1;
    private static int uMergeDhFar        = -1;
    private static int uMergeHasDhDepth   = -1;
    private static int depthMergeW = 0;
    private static int depthMergeH = 0;

    /**
     * R32F target cleared to 1e10 in each beginFrame and written with MIN blending, so each texel
     * holds the smallest value any capture pass wrote there during the frame.
     */
    private static int opaqueParticleLinearDepthTex = -1;
    private static int opaqueParticleDepthFbo = -1;
    private static int opaqueDepthCapW = 0;
    private static int opaqueDepthCapH = 0;

    /**
     * Framebuffer bound when beginFrame ran; dispatchBloom's early exit and endFrame's finally
     * block rebind it.
     */
    private static int frameMainFboId = -1;

    /**
     * Set by beginFrame and cleared by endFrame; draws outside that window return at once.
     */
    private static boolean frameActive = false;

    private static int debugFrameCounter = 0;

    /**
     * Merged depth texture for this frame, or -1 when buildMergedDepth could not build one;
     * endFrame resets it to -1.
     */
    private static int mergedDepthThisFrame = -1;

    private static final ResourceLocation PARTICLE_TEX =
            new ResourceLocation("wmd", "textures/particle/nuke_particle.png");
    /**
     * Texture id from the m_91097_() lookup in init; while it is not above 0 the draws set
     * UseTexture to 0.
     */
    private static int particleTexId = -1;

    private static int explosionTexArray = -1;
    /**
     * Layer count of explosionTexArray; frames are loaded from explosion_2.png to
     * explosion_15.png.
     */
    private static final int EXPLOSION_FRAME_COUNT = 14;

    private static int mainNukeTexArray = -1;
    /**
     * Layer count of mainNukeTexArray, 0 until a load succeeds; read through
     * getMainNukeLayerCount.
     */
    private static int mainNukeLayerCount = 0;

    private static int uModelViewMat  = -1;
    private static int uProjMat       = -1;
    private static int uOrigin        = -1;
    private static int uPartialTicks  = -1;
    private static int uSampler0      = -1;
    private static int uExplosionArray = -1;
    private static int uHasExplosionArray = -1;
    private static int uUseTexture    = -1;
    private static int uMainNukeArray = -1;
    private static int uHasMainNukeArray = -1;
    private static int uTextureMode   = -1;
    private static int uRenderPass = -1;
    private static int uParticleCount = -1;
    private static int uOcclusionDepth = -1;
    private static int uInvScreenSizePar = -1;
    private static int uHasDepthTest = -1;
    private static int uDhFarPlane = -1;
    private static int uOpaqueLinearDepth = -1;
    private static int uHasOpaqueDepth = -1;
    private static int uMaxRenderDist = -1;

    private static int uHistShift    = -1;
    private static int uHistCount    = -1;
    private static int uScatterShift = -1;
    private static int uScatterCount = -1;
    private static int uWgScanNumGroups = -1;

    /**
     * Direct buffers start zero-filled, so this is 1,024 bytes of zeros used to clear
     * histogramSsbo before each radix pass.
     */
    private static final ByteBuffer HISTOGRAM_ZEROS = BufferUtils.createByteBuffer(256 * 4);

    /**
     * 15,625 groups times 256 counters times 4 bytes gives 16,000,000 zero bytes; each pass
     * uploads only the prefix its group count needs.
     */
    private static final ByteBuffer WG_HIST_ZEROS = BufferUtils.createByteBuffer(MAX_GROUPS * 256 * 4);

    /**
     * initialized is set only at the end of init after the particle program linked; if that
     * program fails, both flags stay false and the next init call rebuilds from the start.
     */
    private static boolean initialized = false;
    private static boolean shaderOk    = false;

    /**
     * Shared 16-float scratch for uploadMatrix, reused on every call; all callers run on the
     * render thread.
     */
    private static final FloatBuffer matrixBuf = BufferUtils.createFloatBuffer(16);

    public static void init() {
        if (initialized) return;
        RenderSystem.assertOnRenderThread();

        // The particle program is required: without it init returns before any buffer, framebuffer
        // or texture is created.
        shaderProg = buildShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (shaderProg <= 0) {
            LOGGER.error("[NukeGpuParticle] Particle shader failed.");
            return;
        }
        shaderOk = true;
        resolveParticleUniforms();

        // The remaining full-screen programs are optional; a failed build only logs and leaves the
        // id at -1, and each pass that uses it returns early.
        blurProg = buildShaderProgram(OIT_VERT_SHADER, BLOOM_BLUR_SHADER);
        if (blurProg > 0) {
            uBlurDir  = GL20.glGetUniformLocation(blurProg, "uBlurDir");
            uBlurTex  = GL20.glGetUniformLocation(blurProg, "uBloomTex");
            uBlurMode = GL20.glGetUniformLocation(blurProg, "uMode");
        } else LOGGER.error("[NukeGpuParticle] Bloom blur shader failed.");

        bloomCompProg = buildShaderProgram(OIT_VERT_SHADER, BLOOM_COMP_SHADER);
        if (bloomCompProg > 0) {
            uBloomCompTex = GL20.glGetUniformLocation(bloomCompProg, "uBloomTex");
            uBloomCompStr = GL20.glGetUniformLocation(bloomCompProg, "uBloomStrength");
        } else LOGGER.error("[NukeGpuParticle] Bloom composite shader failed.");

        flashCompProg = buildShaderProgram(OIT_VERT_SHADER, FLASH_COMP_SHADER);
        if (flashCompProg > 0) {
            uFlashOpacity = GL20.glGetUniformLocation(flashCompProg, "uFlashOpacity");
        } else LOGGER.error("[NukeGpuParticle] Flash composite shader failed.");

        dhDepthDebugProg = buildShaderProgram(OIT_VERT_SHADER, DH_DEPTH_DEBUG_SHADER);
        if (dhDepthDebugProg > 0) {
            uDhDebugTex      = GL20.glGetUniformLocation(dhDepthDebugProg, "uDhDepth");
            uDhDebugMainTex  = GL20.glGetUniformLocation(dhDepthDebugProg, "uMainDepth");
            uDhDebugInvScreen= GL20.glGetUniformLocation(dhDepthDebugProg, "uInvScreenSize");
        } else LOGGER.error("[NukeGpuParticle] DH depth debug shader failed.");

        mergedDepthDebugProg = buildShaderProgram(OIT_VERT_SHADER, MERGED_DEPTH_DEBUG_SHADER);
        if (mergedDepthDebugProg > 0) {
            uMergedDebugTex       = GL20.glGetUniformLocation(mergedDepthDebugProg, "uMergedDepth");
            uMergedDebugInvScreen = GL20.glGetUniformLocation(mergedDepthDebugProg, "uInvScreenSize");
        } else LOGGER.error("[NukeGpuParticle] Merged depth debug shader failed.");

        depthMergeProg = buildShaderProgram(OIT_VERT_SHADER, DEPTH_MERGE_SHADER);
        if (depthMergeProg > 0) {
            uMergeMainDepth     = GL20.glGetUniformLocation(depthMergeProg, "uMainDepth");
            uMergeDhDepth       = GL20.glGetUniformLocation(depthMergeProg, "uDhDepth");
            uMergeInvScreenSize = GL20.glGetUniformLocation(depthMergeProg, "uInvScreenSize");
            uMergeMcNear        = GL20.glGetUniformLocation(depthMergeProg, "uMcNear");
            uMergeMcFar         = GL20.glGetUniformLocation(depthMergeProg, "uMcFar");
            uMergeDhNear        = GL20.glGetUniformLocation(depthMergeProg, "uDhNear");
            uMergeDhFar         = GL20.glGetUniformLocation(depthMergeProg, "uDhFar");
            uMergeHasDhDepth    = GL20.glGetUniformLocation(depthMergeProg, "uHasDhDepth");
        } else LOGGER.error("[NukeGpuParticle] DH depth merge shader failed, DH depth integration disabled.");

        // Framebuffers are created without attachments; beginFrame, rebuildBloomTextures and
        // buildMergedDepth attach textures once the frame size is known.
        bloomBlurFbo = GL30.glGenFramebuffers();
        bloomExtractFbo = GL30.glGenFramebuffers();
        depthMergeFbo = GL30.glGenFramebuffers();
        opaqueParticleDepthFbo = GL30.glGenFramebuffers();

        // render and renderGpuResident take the GPU sort path only when all four compute programs
        // built; with GPU sorting enabled and any one missing, the particles are drawn unsorted.
        histogramProg = buildComputeProgram(RADIX_HISTOGRAM_SHADER, "RadixHistogram");
        if (histogramProg > 0) {
            uHistShift = GL20.glGetUniformLocation(histogramProg, "uBitShift");
            uHistCount = GL20.glGetUniformLocation(histogramProg, "uCount");
        }
        scanProg = buildComputeProgram(RADIX_SCAN_SHADER, "RadixScan");

        scatterProg = buildComputeProgram(RADIX_SCATTER_SHADER, "RadixScatter");
        if (scatterProg > 0) {
            uScatterShift = GL20.glGetUniformLocation(scatterProg, "uBitShift");
            uScatterCount = GL20.glGetUniformLocation(scatterProg, "uCount");
        }
        wgScanProg = buildComputeProgram(RADIX_WGSCAN_SHADER, "RadixWgScan");
        if (wgScanProg > 0) {
            uWgScanNumGroups = GL20.glGetUniformLocation(wgScanProg, "uNumGroups");
        }

        // Attribute 0 is position and 1 is UV; buildShaderProgram binds the names Position and UV
        // to these same indices before linking.
        vao = GL30.glGenVertexArrays();
        GL30.glBindVertexArray(vao);

        // Unit quad as a triangle fan: position (xyz) + uv per vertex
        float[] quad = {
                0f, 0f, 0f, 0f, 1f,
                1f, 0f, 0f, 1f, 1f,
                1f, 1f, 0f, 1f, 0f,
                0f, 1f, 0f, 0f, 0f
        };
        quadVbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, quadVbo);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, quad, GL15.GL_STATIC_DRAW);

        // Each vertex is 5 floats, a 20-byte stride, and the UV pair starts 12 bytes in, after the
        // three position floats.
        int stride = 5 * Float.BYTES;
        GL20.glEnableVertexAttribArray(0);
        GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, stride, 0L);
        GL20.glEnableVertexAttribArray(1);
        GL20.glVertexAttribPointer(1, 2, GL11.GL_FLOAT, false, stride, 3L * Float.BYTES);

        GL30.glBindVertexArray(0);

        // Both particle buffers are only allocated here; render fills ssbo each frame and the
        // radix sort writes scratchSsbo.
        ssbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, ssbo);
        GL15.glBufferData(GL43.GL_SHADER_STORAGE_BUFFER,  ssboCapacity, GL15.GL_STREAM_DRAW);

        scratchSsbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, scratchSsbo);
        GL15.glBufferData(GL43.GL_SHADER_STORAGE_BUFFER, ssboCapacity, GL15.GL_STREAM_COPY);

        histogramSsbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, histogramSsbo);
        GL15.glBufferData(GL43.GL_SHADER_STORAGE_BUFFER, 256L * 4, GL15.GL_DYNAMIC_COPY);

        wgHistSsbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, wgHistSsbo);
        // MAX_GROUPS * 256 counters: 15,625 groups take 16,000,000 bytes.
        GL15.glBufferData(GL43.GL_SHADER_STORAGE_BUFFER, (long) MAX_GROUPS * 256 * 4, GL15.GL_DYNAMIC_COPY);

        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);

        // A failed lookup is only logged; particleTexId stays -1 and the draws fall back to
        // UseTexture 0.
        try {
            AbstractTexture tex = Minecraft.m_91087_().m_91097_()
                    .m_118506_(PARTICLE_TEX);
            particleTexId = tex.m_117963_();
        } catch (Exception e) {
            LOGGER.error("[NukeGpuParticle] Texture load failed: {}", e.getMessage());
        }

        loadExplosionTextureArray();

        loadMainNukeTextureArray();

        // initialized is set before NukeVolumetricRenderer.init runs, so a failure inside that
        // call does not undo this class's setup.
        initialized = true;

        NukeVolumetricRenderer.init();
    }

    public static void beginFrame() {
        if (!initialized || !shaderOk) return;
        RenderSystem.assertOnRenderThread();

        // The currently bound framebuffer is recorded; when it is 0 the f_83920_ field of
        // m_91385_() is used instead, and this id is rebound at the end of the frame.
        frameMainFboId = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        if (frameMainFboId == 0) {
            frameMainFboId = Minecraft.m_91087_().m_91385_().f_83920_;
        }

        // w and h are read once and size every per-frame target: merged depth, bloom and opaque
        // depth.
        int w = Minecraft.m_91087_().m_91385_().f_83915_;
        int h = Minecraft.m_91087_().m_91385_().f_83916_;

        // The merged depth is built before any particle draw so both the colour pass and the bloom
        // redraw can sample it; it reads lastProj, which holds the matrices stored by the latest
        // cacheFrameMatrices or drawParticles call.
        mergedDepthThisFrame = buildMergedDepth(w, h);

        int configMipLevels = ClientConfig.BLOOM_MIP_LEVELS.get();
        // A rebuild happens on a size change or a changed BLOOM_MIP_LEVELS value; for example
        // raising the level count from 5 to 6 at an unchanged 1920x1080 still rebuilds every bloom
        // texture.
        if (w != bloomFboW || h != bloomFboH || configMipLevels != bloomMipCount) {
            bloomFboW = w; bloomFboH = h;
            rebuildBloomTextures(w, h);
        }

        // The extract target is cleared only when its framebuffer reports complete; dispatchBloom
        // clears it again before drawing into it.
        if (bloomExtractFbo != -1) {
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, bloomExtractFbo);
            if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) == GL30.GL_FRAMEBUFFER_COMPLETE) {
                GL30.glDrawBuffers(new int[]{GL30.GL_COLOR_ATTACHMENT0});
                GL11.glViewport(0, 0, w, h);
                GL11.glClearColor(0f, 0f, 0f, 0f);
                GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
            }
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        }

        if (opaqueParticleDepthFbo != -1) {
            // The capture texture is recreated only on first use or a size change; the framebuffer
            // is re-pointed at the new texture in the same step.
            if (opaqueParticleLinearDepthTex == -1 || w != opaqueDepthCapW || h != opaqueDepthCapH) {
                if (opaqueParticleLinearDepthTex != -1) GL11.glDeleteTextures(opaqueParticleLinearDepthTex);
                opaqueDepthCapW = w; opaqueDepthCapH = h;
                opaqueParticleLinearDepthTex = GL11.glGenTextures();
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, opaqueParticleLinearDepthTex);
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_R32F, w, h, 0,
                        GL11.GL_RED, GL11.GL_FLOAT, (ByteBuffer) null);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
                GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
                GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, opaqueParticleDepthFbo);
                GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, opaqueParticleLinearDepthTex, 0);
                GL30.glDrawBuffers(new int[]{GL30.GL_COLOR_ATTACHMENT0});
                GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
            }
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, opaqueParticleDepthFbo);
            GL11.glViewport(0, 0, w, h);
            // Clearing to 1e10 lets MIN blending replace the value with any smaller depth; texels
            // that no particle covers keep 1e10.
            GL30.glClearBufferfv(GL11.GL_COLOR, 0, new float[]{1e10f, 0f, 0f, 0f});
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        }

        Minecraft.m_91087_().m_91385_().m_83947_(false);
        frameActive = true;
    }

    public static void render(
            ByteBuffer data, int count,
            Matrix4f modelView, Matrix4f proj,
            float originX, float originY, float originZ,
            float partialTicks) {
        // Draws are ignored before init succeeds and outside a beginFrame/endFrame pair, as well
        // as for an empty or null batch.
        if (!initialized || !shaderOk || !frameActive) return;
        if (count <= 0 || data == null) return;
        RenderSystem.assertOnRenderThread();

        cachedPartialTicks = partialTicks;

        // Growth example: 100,000 particles need 4,800,000 bytes, more than the initial 4,194,304,
        // so both buffers are reallocated at 9,600,000 bytes.
        final int neededBytes = count * PARTICLE_STRIDE;
        if (neededBytes > ssboCapacity) {
            ssboCapacity = neededBytes * 2;
            GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, ssbo);
            // glBufferData with no data discards the old contents, which is fine because the new
            // records are uploaded right after.
            GL15.glBufferData(GL43.GL_SHADER_STORAGE_BUFFER, ssboCapacity, GL15.GL_STREAM_DRAW);
            GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, scratchSsbo);
            GL15.glBufferData(GL43.GL_SHADER_STORAGE_BUFFER, ssboCapacity, GL15.GL_STREAM_COPY);
            GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);
        }

        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, ssbo);
        // The upload copies data from its position to its limit, so the caller must leave the
        // buffer positioned at the first record.
        GL15.glBufferSubData(GL43.GL_SHADER_STORAGE_BUFFER, 0L, data);
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);

        // With GPU sorting disabled the buffer is read back and sorted on the CPU; otherwise the
        // radix sort ping-pongs with scratchSsbo and its four passes leave the result back in
        // ssbo, the buffer that is drawn.
        if (!ClientConfig.GPU_SORT_ENABLED.get()) {
            dispatchCpuSort(ssbo, count);
        } else if (histogramProg > 0 && scanProg > 0 && scatterProg > 0 && wgScanProg > 0) {
            dispatchRadixSort(ssbo, scratchSsbo, count);
        }

        drawParticles(ssbo, count, modelView, proj, originX, originY, originZ, partialTicks);
    }

    /**
     * Draws a particle buffer owned by the caller; no capacity check or upload happens, so for the
     * GPU sort path sortScratch must hold at least count times 48 bytes.
     */
    public static void renderGpuResident(
            int particleSsbo, int sortScratch, int count,
            Matrix4f modelView, Matrix4f proj,
            float originX, float originY, float originZ,
            float partialTicks) {
        if (!initialized || !shaderOk || !frameActive) return;
        if (count <= 0) return;
        RenderSystem.assertOnRenderThread();

        cachedPartialTicks = partialTicks;

        if (!ClientConfig.GPU_SORT_ENABLED.get()) {
            dispatchCpuSort(particleSsbo, count);
        } else if (histogramProg > 0 && scanProg > 0 && scatterProg > 0 && wgScanProg > 0) {
            dispatchRadixSort(particleSsbo, sortScratch, count);
        }

        drawParticles(particleSsbo, count, modelView, proj, originX, originY, originZ, partialTicks);
    }

    /**
     * Snapshot of the latest draw. dispatchBloom redraws from these fields, and lastModelView and
     * lastProj also feed buildMergedDepth and the volumetric pass, so they outlive the frame.
     */
    private static int lastParticleSsbo = -1;
    private static int lastParticleCount = 0;
    private static final Matrix4f lastModelView = new Matrix4f();
    private static final Matrix4f lastProj      = new Matrix4f();
    private static float lastOriginX, lastOriginY, lastOriginZ;
    private static float lastPartialTicks;

    /**
     * Lets a caller store matrices even in frames with no particle draw, so buildMergedDepth and
     * the volumetric dispatch still get current ones.
     */
    public static void cacheFrameMatrices(Matrix4f modelView, Matrix4f proj) {
        lastModelView.set(modelView);
        lastProj.set(proj);
    }

    private static void drawParticles(
            int particleSsbo, int count,
            Matrix4f modelView, Matrix4f proj,
            float originX, float originY, float originZ,
            float partialTicks) {
        // Recorded first so a later endFrame blooms the buffer drawn here; with several draws in
        // one frame only the last one is kept.
        lastParticleSsbo = particleSsbo;
        lastParticleCount = count;
        lastModelView.set(modelView);
        lastProj.set(proj);
        lastOriginX = originX; lastOriginY = originY; lastOriginZ = originZ;
        lastPartialTicks = partialTicks;

        GL30.glBindVertexArray(vao);
        // Records are read by the vertex shader from storage binding 0; the quad itself comes from
        // the VAO and each instance is one particle.
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, particleSsbo);

        GL20.glUseProgram(shaderProg);
        // Depth clamping is enabled for both particle passes and disabled again after the colour
        // pass.
        GL11.glEnable(GL32.GL_DEPTH_CLAMP);

        uploadMatrix(uModelViewMat, modelView);
        uploadMatrix(uProjMat, proj);
        if (uOrigin >= 0) GL20.glUniform3f(uOrigin, originX, originY, originZ);
        if (uPartialTicks >= 0) GL20.glUniform1f(uPartialTicks, partialTicks);
        if (uParticleCount >= 0) GL20.glUniform1i(uParticleCount, count);
        if (uDhFarPlane >= 0) GL20.glUniform1f(uDhFarPlane, DistantHorizonsCompat.getDhFarClip());
        if (uDebugMode >= 0) GL20.glUniform1i(uDebugMode, debugViewSpaceZ ? 1 : 0);
        {
            float dhRenderDist = DistantHorizonsCompat.getDhRenderDistBlocks();
            // The limit is the DH render distance when DH rendering is on and reports a positive
            // value, otherwise the value from f_91066_.m_231984_().m_231551_() times 16; for
            // example 12 gives 192, and a scale of 1.5 makes it 288.
            float maxRenderDist = (DistantHorizonsCompat.isDhRenderingEnabled() && dhRenderDist > 0)
                    ? dhRenderDist
                    : Minecraft.m_91087_().f_91066_.m_231984_().m_231551_() * 16f;
            maxRenderDist *= ClientConfig.PARTICLE_RENDER_DISTANCE_SCALE.get().floatValue();
            if (uMaxRenderDist >= 0) GL20.glUniform1f(uMaxRenderDist, maxRenderDist);
        }

        // Texture units used by the particle shader: 0 particle sprite, 1 explosion array, 2
        // occlusion depth, 3 opaque-particle depth, 4 main nuke array.
        if (particleTexId > 0) {
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, particleTexId);
            if (uSampler0 >= 0) GL20.glUniform1i(uSampler0, 0);
            if (uUseTexture >= 0) GL20.glUniform1i(uUseTexture, 1);
        } else {
            if (uUseTexture >= 0) GL20.glUniform1i(uUseTexture, 0);
        }

        if (explosionTexArray > 0) {
            GL13.glActiveTexture(GL13.GL_TEXTURE1);
            GL11.glBindTexture(GL30.GL_TEXTURE_2D_ARRAY, explosionTexArray);
            if (uExplosionArray >= 0) GL20.glUniform1i(uExplosionArray, 1);
            if (uHasExplosionArray >= 0) GL20.glUniform1i(uHasExplosionArray, 1);
        } else {
            if (uHasExplosionArray >= 0) GL20.glUniform1i(uHasExplosionArray, 0);
        }

        // The enum ordinal is what the shader receives, so reordering the PARTICLE_TEXTURE_MODE
        // constants changes which mode the shader runs.
        int texMode = ClientConfig.PARTICLE_TEXTURE_MODE.get().ordinal();
        if (uTextureMode >= 0) GL20.glUniform1i(uTextureMode, texMode);

        if (mainNukeTexArray > 0) {
            GL13.glActiveTexture(GL13.GL_TEXTURE4);
            GL11.glBindTexture(GL30.GL_TEXTURE_2D_ARRAY, mainNukeTexArray);
            if (uMainNukeArray >= 0) GL20.glUniform1i(uMainNukeArray, 4);
            if (uHasMainNukeArray >= 0) GL20.glUniform1i(uHasMainNukeArray, 1);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
        } else {
            if (uHasMainNukeArray >= 0) GL20.glUniform1i(uHasMainNukeArray, 0);
        }

        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);

        // The occlusion sampler gets the merged depth only when buildMergedDepth produced one this
        // frame; otherwise uHasDepthTest is 0.
        int occTex = (mergedDepthThisFrame > 0) ? mergedDepthThisFrame : -1;
        if (occTex > 0) {
            GL13.glActiveTexture(GL13.GL_TEXTURE2);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, occTex);
            if (uOcclusionDepth >= 0) GL20.glUniform1i(uOcclusionDepth, 2);
            int scrW = Minecraft.m_91087_().m_91268_().m_85441_();
            int scrH = Minecraft.m_91087_().m_91268_().m_85442_();
            // The inverse size comes from m_91268_(), not from the w and h used to size the
            // targets in beginFrame.
            if (uInvScreenSizePar >= 0) GL20.glUniform2f(uInvScreenSizePar, 1f / scrW, 1f / scrH);
            if (uHasDepthTest >= 0) GL20.glUniform1i(uHasDepthTest, 1);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
        } else {
            if (uHasDepthTest >= 0) GL20.glUniform1i(uHasDepthTest, 0);
        }

        // Set to 0 before the capture pass, so that pass is told no opaque depth exists while that
        // texture is its own render target.
        if (uHasOpaqueDepth >= 0) GL20.glUniform1i(uHasOpaqueDepth, 0);

        // Pass 2: capture the nearest opaque-particle linear depth with MIN blending
        if (opaqueParticleDepthFbo != -1 && opaqueParticleLinearDepthTex != -1) {
            // Pass 2 writes linear depth; with GL_MIN the blend factors are ignored, so a texel at
            // 1e10 hit by 35 and then by 50 ends at 35.
            if (uRenderPass >= 0) GL20.glUniform1i(uRenderPass, 2);

            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, opaqueParticleDepthFbo);
            int bw = Minecraft.m_91087_().m_91385_().f_83915_;
            int bh = Minecraft.m_91087_().m_91385_().f_83916_;
            GL11.glViewport(0, 0, bw, bh);

            // Depth testing and writes are off so every fragment reaches the MIN blend instead of
            // being rejected early.
            GL11.glDepthMask(false);
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            GL14.glBlendEquation(GL14.GL_MIN);
            GL11.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE);

            GL31.glDrawArraysInstanced(GL11.GL_TRIANGLE_FAN, 0, 4, count);

            opaqueDepthPassCounter++;

            // The blend equation must go back to add, or every later blended draw would keep the
            // minimum instead of compositing.
            GL14.glBlendEquation(GL14.GL_FUNC_ADD);
            GL11.glEnable(GL11.GL_DEPTH_TEST);
        }

        // Bound only after the capture pass has finished writing it, so the colour pass can
        // compare each fragment to the nearest captured depth.
        if (opaqueParticleLinearDepthTex > 0) {
            GL13.glActiveTexture(GL13.GL_TEXTURE3);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, opaqueParticleLinearDepthTex);
            if (uOpaqueLinearDepth >= 0) GL20.glUniform1i(uOpaqueLinearDepth, 3);
            if (uHasOpaqueDepth >= 0) GL20.glUniform1i(uHasOpaqueDepth, 1);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
        } else {
            if (uHasOpaqueDepth >= 0) GL20.glUniform1i(uHasOpaqueDepth, 0);
        }

        GL11.glDepthFunc(GL11.GL_LEQUAL);

        Minecraft.m_91087_().m_91385_().m_83947_(false);

        // Pass 0 is the visible colour pass.
        if (uRenderPass >= 0) GL20.glUniform1i(uRenderPass, 0);

        // Depth test stays on with writes off, so particles are hidden by the scene depth but
        // never hide each other; colour blends by source alpha and the ZERO, ONE alpha factors
        // keep the destination alpha unchanged.
        GL11.glDepthMask(false);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        GL11.glEnable(GL11.GL_BLEND);
        GL14.glBlendFuncSeparate(
                GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA,
                GL11.GL_ZERO,      GL11.GL_ONE);

        // Four vertices as a triangle fan make one quad, drawn once per particle instance.
        GL31.glDrawArraysInstanced(GL11.GL_TRIANGLE_FAN, 0, 4, count);

        // Depth clamp and the storage binding are cleared so later renderers start from plain
        // state.
        GL11.glDisable(GL32.GL_DEPTH_CLAMP);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, 0);
        GL30.glBindVertexArray(0);
        GL20.glUseProgram(0);

    }

    public static void endFrame() {
        // endFrame without a matching beginFrame does nothing.
        if (!frameActive) return;
        RenderSystem.assertOnRenderThread();
        try {
            // Bloom runs only when a particle draw happened since beginFrame; the redraw reuses
            // that draw's buffer and count.
            if (lastParticleSsbo != -1 && lastParticleCount > 0) {
                dispatchBloom();
            }

            // The volumetric pass gets the merged depth and the stored matrices even when no
            // particle draw happened this frame, and it uses the bloom size when one is set.
            if (NukeVolumetricRenderer.isInitialized()
                    && NukeGpuSimManager.isInitialized()
                    && NukeGpuSimManager.getActiveHighWater() > 0) {
                NukeVolumetricRenderer.dispatch(
                        NukeGpuSimManager.getSimSsbo(),
                        NukeGpuSimManager.getActiveHighWater(),
                        mergedDepthThisFrame,
                        lastModelView, lastProj,
                        bloomFboW > 0 ? bloomFboW : Minecraft.m_91087_().m_91385_().f_83915_,
                        bloomFboH > 0 ? bloomFboH : Minecraft.m_91087_().m_91385_().f_83916_);
            }

            // The flash overlay is drawn after bloom and the volumetric pass, so it covers both.
            dispatchFlash();

            if (debugDhDepth) dispatchDhDepthDebug();

            if (debugMergedDepth) dispatchMergedDepthDebug();

        } finally {
            GL14.glBlendEquation(GL14.GL_FUNC_ADD);
            GL11.glDisable(GL32.GL_DEPTH_CLAMP);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameMainFboId);
            GL20.glUseProgram(0);
            GL30.glBindVertexArray(0);
            for (int i = 0; i < 4; i++) GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, i, 0);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);

            frameActive = false;
            lastParticleSsbo = -1; lastParticleCount = 0;
            mergedDepthThisFrame = -1;
        }
    }

    /**
     * Runs independently of frameActive; only the DH overlay is drawn here, and debugFrameCounter
     * counts every call after init.
     */
    public static void renderDebugOverlays() {
        if (!initialized) return;
        RenderSystem.assertOnRenderThread();
        debugFrameCounter++;
        if (debugDhDepth) {
            dispatchDhDepthDebug();
        }
    }

    private static void dispatchDhDepthDebug() {
        // Needs both the debug program and a DH depth texture id above 0.
        if (dhDepthDebugProg <= 0) return;
        int dhTex = DistantHorizonsCompat.getDhDepthTextureId();
        int mainDepthId = -1;
        int w = 0; int h = 0;
        if (dhTex <= 0) return;

        Minecraft.m_91087_().m_91385_().m_83947_(false);

        w = Minecraft.m_91087_().m_91385_().f_83915_;
        h = Minecraft.m_91087_().m_91385_().f_83916_;
        GL11.glViewport(0, 0, w, h);
        // The current framebuffer is queried for its depth attachment; if that attachment is not a
        // texture, mainDepthId stays -1 and the DH texture is bound to both samplers.
        int mainFboId = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
        if (mainFboId == 0) mainFboId = Minecraft.m_91087_().m_91385_().f_83920_;
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mainFboId);
        int mainDepthType = GL30.glGetFramebufferAttachmentParameteri(
                GL30.GL_READ_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT,
                GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE);
        if (mainDepthType == GL11.GL_TEXTURE) {
            mainDepthId = GL30.glGetFramebufferAttachmentParameteri(
                    GL30.GL_READ_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT,
                    GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME);
        }
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);
        Minecraft.m_91087_().m_91385_().m_83947_(false);

        GL20.glUseProgram(dhDepthDebugProg);
        // w and h are read from the m_91385_() fields, so a 0 size there would make this inverse
        // infinite.
        if (uDhDebugInvScreen >= 0) GL20.glUniform2f(uDhDebugInvScreen, 1f / w, 1f / h);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, dhTex);
        if (uDhDebugTex >= 0) GL20.glUniform1i(uDhDebugTex, 0);
        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, mainDepthId > 0 ? mainDepthId : dhTex);
        if (uDhDebugMainTex >= 0) GL20.glUniform1i(uDhDebugMainTex, 1);

        GL11.glEnable(GL11.GL_BLEND);
        // Blends by source alpha over the frame while keeping destination alpha, with depth test
        // and writes off so the overlay covers everything.
        GL14.glBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ZERO, GL11.GL_ONE);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);

        GL30.glBindVertexArray(vao);
        GL11.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4);
        GL30.glBindVertexArray(0);

        GL20.glUseProgram(0);
    }

    private static void dispatchMergedDepthDebug() {
        // depthMergeTex keeps the last merged result, so this overlay can show an earlier frame's
        // contents when this frame's merge returned -1.
        if (mergedDepthDebugProg <= 0 || depthMergeTex <= 0) return;

        Minecraft.m_91087_().m_91385_().m_83947_(false);
        int w = Minecraft.m_91087_().m_91385_().f_83915_;
        int h = Minecraft.m_91087_().m_91385_().f_83916_;
        GL11.glViewport(0, 0, w, h);

        GL20.glUseProgram(mergedDepthDebugProg);
        if (uMergedDebugInvScreen >= 0) GL20.glUniform2f(uMergedDebugInvScreen, 1f / w, 1f / h);

        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthMergeTex);
        if (uMergedDebugTex >= 0) GL20.glUniform1i(uMergedDebugTex, 0);

        GL11.glEnable(GL11.GL_BLEND);
        GL14.glBlendFuncSeparate(
                GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA,
                GL11.GL_ZERO, GL11.GL_ONE);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);

        GL30.glBindVertexArray(vao);
        GL11.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4);
        GL30.glBindVertexArray(0);
        GL20.glUseProgram(0);
    }

    private static void dispatchFlash() {
        // Skipped when flashes are disabled, when its program failed to build, or when
        // NukeFlashRenderer reports an opacity of 0.001 or less.
        if (!ClientConfig.FLASH_ENABLED.get()) return;
        if (flashCompProg <= 0) return;
        float opacity = NukeFlashRenderer.getFlashOpacity(cachedPartialTicks);
        if (opacity <= 0.001f) return;

        Minecraft.m_91087_().m_91385_().m_83947_(false);
        // The flash is drawn at the bloom size when one is known, else at the f_83915_ and
        // f_83916_ size.
        int w = bloomFboW > 0 ? bloomFboW : Minecraft.m_91087_().m_91385_().f_83915_;
        int h = bloomFboH > 0 ? bloomFboH : Minecraft.m_91087_().m_91385_().f_83916_;
        GL11.glViewport(0, 0, w, h);

        GL20.glUseProgram(flashCompProg);
        if (uFlashOpacity >= 0) GL20.glUniform1f(uFlashOpacity, opacity);

        GL11.glEnable(GL11.GL_BLEND);
        // Colour blends by source alpha and destination alpha is kept, matching the particle
        // colour pass.
        GL14.glBlendFuncSeparate(
                GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA,
                GL11.GL_ZERO,      GL11.GL_ONE);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);

        GL30.glBindVertexArray(vao);
        GL11.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4);
        GL30.glBindVertexArray(0);
        GL20.glUseProgram(0);
    }

    private static void dispatchBloom() {
        // Any missing piece (disabled config, unbuilt programs, absent targets or a zero size)
        // skips bloom entirely without touching GL state.
        if (!ClientConfig.BLOOM_ENABLED.get()) return;
        if (blurProg <= 0 || bloomCompProg <= 0)   return;
        if (bloomExtractFbo == -1 || bloomExtractTex == -1) return;
        if (bloomMipCount == 0 || bloomMipTextures.length == 0) return;
        if (bloomFboW <= 0 || bloomFboH <= 0) return;

        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDepthMask(false);

        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, bloomExtractFbo);
        // An incomplete extract framebuffer aborts bloom and rebinds the frame's framebuffer, so
        // later passes do not draw into the bloom target.
        if (GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER) != GL30.GL_FRAMEBUFFER_COMPLETE) {
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameMainFboId);
            return;
        }
        GL30.glDrawBuffers(new int[]{GL30.GL_COLOR_ATTACHMENT0});
        GL11.glViewport(0, 0, bloomFboW, bloomFboH);
        GL11.glClearColor(0f, 0f, 0f, 0f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);

        // Pass 1: redraw the particles additively into the bloom extract target
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL30.glBindVertexArray(vao);
        // The redraw repeats the colour pass's uniform setup from the stored snapshot, because the
        // colour pass unbound the program and storage buffer.
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, lastParticleSsbo);
        GL20.glUseProgram(shaderProg);
        uploadMatrix(uModelViewMat, lastModelView);
        uploadMatrix(uProjMat, lastProj);
        if (uOrigin >= 0) GL20.glUniform3f(uOrigin, lastOriginX, lastOriginY, lastOriginZ);
        if (uPartialTicks >= 0) GL20.glUniform1f(uPartialTicks, lastPartialTicks);
        if (uParticleCount >= 0) GL20.glUniform1i(uParticleCount, lastParticleCount);
        // Pass 1 is the bloom extract variant; it still receives the occlusion and opaque-depth
        // textures so hidden particles can be masked without depth testing.
        if (uRenderPass >= 0) GL20.glUniform1i(uRenderPass, 1);

        int occTex = (mergedDepthThisFrame > 0) ? mergedDepthThisFrame : -1;
        if (occTex > 0) {
            GL13.glActiveTexture(GL13.GL_TEXTURE2);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, occTex);
            if (uOcclusionDepth >= 0) GL20.glUniform1i(uOcclusionDepth, 2);
            int scrW = Minecraft.m_91087_().m_91268_().m_85441_();
            int scrH = Minecraft.m_91087_().m_91268_().m_85442_();
            if (uInvScreenSizePar >= 0) GL20.glUniform2f(uInvScreenSizePar, 1f / scrW, 1f / scrH);
            if (uHasDepthTest >= 0) GL20.glUniform1i(uHasDepthTest, 1);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
        } else {
            if (uHasDepthTest >= 0) GL20.glUniform1i(uHasDepthTest, 0);
        }

        if (opaqueParticleLinearDepthTex > 0) {
            GL13.glActiveTexture(GL13.GL_TEXTURE3);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, opaqueParticleLinearDepthTex);
            if (uOpaqueLinearDepth >= 0) GL20.glUniform1i(uOpaqueLinearDepth, 3);
            if (uHasOpaqueDepth >= 0) GL20.glUniform1i(uHasOpaqueDepth, 1);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
        } else {
            if (uHasOpaqueDepth >= 0) GL20.glUniform1i(uHasOpaqueDepth, 0);
        }

        if (particleTexId > 0) {
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, particleTexId);
            if (uSampler0 >= 0) GL20.glUniform1i(uSampler0, 0);
            if (uUseTexture >= 0) GL20.glUniform1i(uUseTexture, 1);
        } else {
            if (uUseTexture >= 0) GL20.glUniform1i(uUseTexture, 0);
        }
        if (explosionTexArray > 0) {
            GL13.glActiveTexture(GL13.GL_TEXTURE1);
            GL11.glBindTexture(GL30.GL_TEXTURE_2D_ARRAY, explosionTexArray);
            if (uExplosionArray >= 0) GL20.glUniform1i(uExplosionArray, 1);
            if (uHasExplosionArray >= 0) GL20.glUniform1i(uHasExplosionArray, 1);
        } else {
            if (uHasExplosionArray >= 0) GL20.glUniform1i(uHasExplosionArray, 0);
        }

        int bloomTexMode = ClientConfig.PARTICLE_TEXTURE_MODE.get().ordinal();
        if (uTextureMode >= 0) GL20.glUniform1i(uTextureMode, bloomTexMode);

        if (mainNukeTexArray > 0) {
            GL13.glActiveTexture(GL13.GL_TEXTURE4);
            GL11.glBindTexture(GL30.GL_TEXTURE_2D_ARRAY, mainNukeTexArray);
            if (uMainNukeArray >= 0) GL20.glUniform1i(uMainNukeArray, 4);
            if (uHasMainNukeArray >= 0) GL20.glUniform1i(uHasMainNukeArray, 1);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
        } else {
            if (uHasMainNukeArray >= 0) GL20.glUniform1i(uHasMainNukeArray, 0);
        }

        GL11.glEnable(GL11.GL_BLEND);
        // Additive ONE, ONE colour blending accumulates overlapping particles in the RGBA16F
        // target, and the ZERO, ONE alpha factors leave destination alpha unchanged.
        GL14.glBlendFuncSeparate(GL11.GL_ONE, GL11.GL_ONE, GL11.GL_ZERO, GL11.GL_ONE);
        GL11.glEnable(GL32.GL_DEPTH_CLAMP);
        GL31.glDrawArraysInstanced(GL11.GL_TRIANGLE_FAN, 0, 4, lastParticleCount);
        GL11.glDisable(GL32.GL_DEPTH_CLAMP);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, 0);
        GL20.glUseProgram(0);

        // Blur mode 0 is the downsample step; each step samples the previous level through unit 0.
        GL20.glUseProgram(blurProg);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        if (uBlurTex >= 0) GL20.glUniform1i(uBlurTex, 0);
        if (uBlurMode >= 0) GL20.glUniform1i(uBlurMode, 0);
        // Blending is off during the downsample chain so each mip is overwritten, not added to
        // stale contents.
        GL11.glDisable(GL11.GL_BLEND);

        // Downsample chain: extract -> mip 0 -> mip 1 -> ...
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, bloomBlurFbo);
        int srcW = bloomFboW, srcH = bloomFboH;
        int srcTex = bloomExtractTex;

        // With a 1920x1080 frame and 5 levels the targets are 960x540, 480x270, 240x135, 120x67
        // and 60x33, each read from the level before, the first from the extract texture.
        for (int i = 0; i < bloomMipCount; i++) {
            int dstW = Math.max(1, srcW / 2);
            int dstH = Math.max(1, srcH / 2);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                    GL11.GL_TEXTURE_2D, bloomMipTextures[i], 0);
            GL11.glViewport(0, 0, dstW, dstH);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, srcTex);
            // The step is the configured scale divided by the source size; a scale of 1.0 and a
            // 1920-wide source give 1/1920, about one source texel.
            if (uBlurDir >= 0) GL20.glUniform2f(uBlurDir, ClientConfig.BLOOM_STEP_SCALE.get().floatValue() / srcW, ClientConfig.BLOOM_STEP_SCALE.get().floatValue() / srcH);
            GL11.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4);
            srcTex = bloomMipTextures[i];
            srcW = dstW; srcH = dstH;
        }

        // Upsample chain: add each smaller mip into the next larger one
        if (uBlurMode >= 0) GL20.glUniform1i(uBlurMode, 1);
        GL11.glEnable(GL11.GL_BLEND);
        GL14.glBlendFuncSeparate(GL11.GL_ONE, GL11.GL_ONE, GL11.GL_ZERO, GL11.GL_ONE);

        // Runs from the second-smallest mip up to mip 0, adding mip i + 1 into mip i; with 5
        // levels i goes 3, 2, 1, 0, and with one level nothing runs.
        for (int i = bloomMipCount - 2; i >= 0; i--) {
            // Shifting by i + 1 gives the same size as the halving used to create mip i; for i = 3
            // at 1920x1080 that is 120x67, read from the 60x33 mip 4.
            int dstW = Math.max(1, bloomFboW >> (i + 1));
            int dstH = Math.max(1, bloomFboH >> (i + 1));
            int sW   = Math.max(1, bloomFboW >> (i + 2));
            int sH   = Math.max(1, bloomFboH >> (i + 2));
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                    GL11.GL_TEXTURE_2D, bloomMipTextures[i], 0);
            GL11.glViewport(0, 0, dstW, dstH);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, bloomMipTextures[i + 1]);
            if (uBlurDir >= 0) GL20.glUniform2f(uBlurDir, ClientConfig.BLOOM_STEP_SCALE.get().floatValue() / sW, ClientConfig.BLOOM_STEP_SCALE.get().floatValue() / sH);
            GL11.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4);
        }

        // The composite draws mip 0, which now holds the sum of every level, over the whole frame
        // at the bloom size.
        Minecraft.m_91087_().m_91385_().m_83947_(false);
        GL11.glViewport(0, 0, bloomFboW, bloomFboH);
        GL20.glUseProgram(bloomCompProg);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, bloomMipTextures[0]);
        if (uBloomCompTex >= 0) GL20.glUniform1i(uBloomCompTex, 0);
        if (uBloomCompStr >= 0) GL20.glUniform1f(uBloomCompStr, ClientConfig.BLOOM_COMPOSITE_STRENGTH.get().floatValue());

        GL11.glEnable(GL11.GL_BLEND);
        // Added onto the frame with ONE, ONE at the configured strength; destination alpha again
        // stays unchanged.
        GL14.glBlendFuncSeparate(GL11.GL_ONE, GL11.GL_ONE, GL11.GL_ZERO, GL11.GL_ONE);
        GL11.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4);
        GL30.glBindVertexArray(0);
        GL20.glUseProgram(0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }

    /**
     * Returns the merged depth texture id, or -1 when the merge program is missing or the frame's
     * depth attachment is not a texture; in those cases nothing is drawn and depthMergeTex keeps
     * its old contents.
     */
    private static int buildMergedDepth(int w, int h) {
        if (depthMergeProg <= 0) {
            return -1;
        }

        int dhDepthId = -1;
        // DH depth is used only when DistantHorizonsCompat reports rendering enabled and a texture
        // id above 0; otherwise the shader gets uHasDhDepth 0 and only the main depth.
        if (DistantHorizonsCompat.isDhRenderingEnabled()) {
            dhDepthId = DistantHorizonsCompat.getDhDepthTextureId();
        }
        boolean hasDhDepth = dhDepthId > 0;

        // The depth attachment of the recorded frame framebuffer is inspected through the read
        // binding, so the draw binding is left as it was.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, frameMainFboId);
        int mainDepthType = GL30.glGetFramebufferAttachmentParameteri(
                GL30.GL_READ_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT,
                GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE);
        int mainDepthId = GL30.glGetFramebufferAttachmentParameteri(
                GL30.GL_READ_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT,
                GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME);
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);

        if (mainDepthType != GL11.GL_TEXTURE || mainDepthId <= 0) {
            return -1;
        }

        // The merge target is recreated only on first use or a size change, and the framebuffer is
        // re-pointed at the new texture.
        if (depthMergeTex == -1 || w != depthMergeW || h != depthMergeH) {
            if (depthMergeTex != -1) GL11.glDeleteTextures(depthMergeTex);
            depthMergeW = w; depthMergeH = h;
            depthMergeTex = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthMergeTex);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_R32F, w, h, 0,
                    GL11.GL_RED, GL11.GL_FLOAT, (ByteBuffer) null);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, depthMergeFbo);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                    GL11.GL_TEXTURE_2D, depthMergeTex, 0);
            GL30.glDrawBuffers(new int[]{GL30.GL_COLOR_ATTACHMENT0});
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        }

        // Recover near/far planes from the projection matrix
        float projM22 = lastProj.m22();
        float projM32 = lastProj.m32();
        // For a standard perspective matrix with near 0.05 and far 1000, m22 is about -1.0001 and
        // m32 about -0.10001; m32/(m22-1) gives 0.05 and m32/(m22+1) gives 1000.
        float mcNear = projM32 / (projM22 - 1f);
        float mcFar  = projM32 / (projM22 + 1f);
        // An identity or unset lastProj divides by zero or gives a tiny value, so non-finite or
        // too-small results fall back to 0.05 and 500.
        if (!Float.isFinite(mcNear) || mcNear < 0.01f) mcNear = 0.05f;
        if (!Float.isFinite(mcFar)  || mcFar  < 1f)    mcFar  = 500f;

        float dhNear = DistantHorizonsCompat.getDhNearClip();
        float dhFar  = DistantHorizonsCompat.getDhFarClip();
        // DH clip values below these thresholds are replaced with 7.5 and 32,000.
        if (dhNear < 0.1f)    dhNear = 7.5f;
        if (dhFar  < 1000f)   dhFar  = 32000f;

        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, depthMergeFbo);
        GL11.glViewport(0, 0, w, h);
        // Cleared to 1e10 like the opaque capture target, so texels the merge leaves untouched
        // read as very far.
        GL30.glClearBufferfv(GL11.GL_COLOR, 0, new float[]{1e10f, 0f, 0f, 0f});

        GL20.glUseProgram(depthMergeProg);
        if (uMergeInvScreenSize >= 0) GL20.glUniform2f(uMergeInvScreenSize, 1f / w, 1f / h);
        if (uMergeMcNear >= 0) GL20.glUniform1f(uMergeMcNear, mcNear);
        if (uMergeMcFar  >= 0) GL20.glUniform1f(uMergeMcFar,  mcFar);
        if (uMergeDhNear >= 0) GL20.glUniform1f(uMergeDhNear, dhNear);
        if (uMergeDhFar  >= 0) GL20.glUniform1f(uMergeDhFar,  dhFar);
        if (uMergeHasDhDepth >= 0) GL20.glUniform1i(uMergeHasDhDepth, hasDhDepth ? 1 : 0);

        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, mainDepthId);
        if (uMergeMainDepth >= 0) GL20.glUniform1i(uMergeMainDepth, 0);

        // The DH texture is bound only when present; the shader learns whether to read unit 1 from
        // uHasDhDepth.
        if (hasDhDepth) {
            GL13.glActiveTexture(GL13.GL_TEXTURE1);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, dhDepthId);
            if (uMergeDhDepth >= 0) GL20.glUniform1i(uMergeDhDepth, 1);
        }

        // Depth test, blending and culling are off so the full-screen quad writes every texel;
        // only the depth test is turned back on at the end.
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_CULL_FACE);

        GL30.glBindVertexArray(vao);
        GL11.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4);
        GL30.glBindVertexArray(0);

        GL13.glActiveTexture(GL13.GL_TEXTURE1);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);

        GL20.glUseProgram(0);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);

        GL11.glEnable(GL11.GL_DEPTH_TEST);

        return depthMergeTex;
    }

    private static void rebuildBloomTextures(int w, int h) {
        // Old textures are deleted before new ones are made; bloomExtractTex is reattached to the
        // same extract framebuffer.
        if (bloomExtractTex != -1) { GL11.glDeleteTextures(bloomExtractTex); bloomExtractTex = -1; }
        for (int t : bloomMipTextures) if (t != -1) GL11.glDeleteTextures(t);
        bloomExtractTex = createBloomTex(w, h);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, bloomExtractFbo);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, bloomExtractTex, 0);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);

        // The mip count is re-read from config here, and this is the value beginFrame later
        // compares against.
        bloomMipCount = ClientConfig.BLOOM_MIP_LEVELS.get();
        bloomMipTextures = new int[bloomMipCount];
        int mw = w, mh = h;
        for (int i = 0; i < bloomMipCount; i++) {
            // Each level halves the previous one with a floor of 1, so a 1x1 frame gives 1x1
            // levels at every depth.
            mw = Math.max(1, mw / 2); mh = Math.max(1, mh / 2);
            bloomMipTextures[i] = createBloomTex(mw, mh);
        }
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }

    private static int createBloomTex(int w, int h) {
        int t = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, t);
        // A half-float format lets additive bloom sums go above 1.0 without clamping.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, w, h, 0, GL11.GL_RGBA, GL11.GL_FLOAT, (ByteBuffer) null);
        applyBloomTexParams();
        return t;
    }

    private static void applyBloomTexParams() {
        // Linear filtering lets each downsample or upsample tap blend neighbouring texels.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
    }

    public static void cleanup() {
        // Does nothing unless init completed; every id is reset to -1 so a later init can rebuild
        // cleanly.
        if (!initialized) return;
        if (bloomExtractTex != -1)    { GL11.glDeleteTextures(bloomExtractTex);    bloomExtractTex = -1; }
        if (bloomExtractFbo != -1)    { GL30.glDeleteFramebuffers(bloomExtractFbo); bloomExtractFbo = -1; }
        if (bloomBlurFbo != -1)       { GL30.glDeleteFramebuffers(bloomBlurFbo);    bloomBlurFbo    = -1; }
        if (depthMergeTex != -1)      { GL11.glDeleteTextures(depthMergeTex);       depthMergeTex   = -1; }
        if (depthMergeFbo != -1)      { GL30.glDeleteFramebuffers(depthMergeFbo);   depthMergeFbo   = -1; }
        if (depthMergeProg > 0)       { GL20.glDeleteProgram(depthMergeProg);       depthMergeProg  = -1; }
        depthMergeW = 0; depthMergeH = 0;
        if (opaqueParticleLinearDepthTex != -1) { GL11.glDeleteTextures(opaqueParticleLinearDepthTex); opaqueParticleLinearDepthTex = -1; }
        if (opaqueParticleDepthFbo != -1) { GL30.glDeleteFramebuffers(opaqueParticleDepthFbo); opaqueParticleDepthFbo = -1; }
        opaqueDepthCapW = 0; opaqueDepthCapH = 0;
        for (int t : bloomMipTextures) if (t != -1) GL11.glDeleteTextures(t);
        bloomMipTextures = new int[0]; bloomMipCount = 0;
        if (vao != -1)        { GL30.glDeleteVertexArrays(vao); vao = -1;               }
        if (quadVbo != -1)    { GL15.glDeleteBuffers(quadVbo);     quadVbo = -1;        }
        if (ssbo != -1)         { GL15.glDeleteBuffers(ssbo);        ssbo         = -1; }
        if (scratchSsbo != -1)    { GL15.glDeleteBuffers(scratchSsbo);    scratchSsbo    = -1; }
        if (histogramSsbo != -1)  { GL15.glDeleteBuffers(histogramSsbo);  histogramSsbo  = -1; }
        if (wgHistSsbo != -1)     { GL15.glDeleteBuffers(wgHistSsbo);     wgHistSsbo     = -1; }
        if (shaderProg > 0)   { GL20.glDeleteProgram(shaderProg);  shaderProg   = -1; }
        if (blurProg > 0)     { GL20.glDeleteProgram(blurProg);    blurProg     = -1; }
        if (bloomCompProg > 0){ GL20.glDeleteProgram(bloomCompProg); bloomCompProg=-1; }
        if (flashCompProg > 0){ GL20.glDeleteProgram(flashCompProg); flashCompProg = -1; }
        if (dhDepthDebugProg > 0) { GL20.glDeleteProgram(dhDepthDebugProg); dhDepthDebugProg = -1; }
        if (mergedDepthDebugProg > 0) { GL20.glDeleteProgram(mergedDepthDebugProg); mergedDepthDebugProg = -1; }
        if (histogramProg > 0)  { GL20.glDeleteProgram(histogramProg);  histogramProg  = -1; }
        if (scanProg > 0)       { GL20.glDeleteProgram(scanProg);       scanProg       = -1; }
        if (scatterProg > 0)    { GL20.glDeleteProgram(scatterProg);    scatterProg    = -1; }
        if (wgScanProg > 0)     { GL20.glDeleteProgram(wgScanProg);     wgScanProg     = -1; }
        if (explosionTexArray > 0) {
            GL11.glDeleteTextures(explosionTexArray);
            explosionTexArray = -1;
        }
        if (mainNukeTexArray > 0) {
            GL11.glDeleteTextures(mainNukeTexArray);
            mainNukeTexArray = -1;
            mainNukeLayerCount = 0;
        }
        // The particle texture id is only forgotten, not deleted, since it came from the
        // m_91097_() texture lookup; ssboCapacity is not reset, so a later init allocates at the
        // last grown size.
        particleTexId = -1;
        bloomFboW = 0; bloomFboH = 0;
        cachedPartialTicks = 0f;
        initialized = false; shaderOk = false;
        frameActive = false;
        NukeVolumetricRenderer.cleanup();
    }

    /**
     * True only when init finished and the particle program linked.
     */
    public static boolean isInitialized() { return initialized && shaderOk; }

    /**
     * Package-private accessors for other renderers that reuse the quad VAO and the global
     * histogram buffer.
     */
    static int getVao()            { return vao;        }
    static int getHistogramSsbo()  { return histogramSsbo; }

    /**
     * Reads the whole buffer back, sorts an index array on the CPU and writes the records back in
     * the new order; it blocks on the readback and costs two copies of count times 48 bytes.
     */
    private static void dispatchCpuSort(int particleSsbo, int count) {
        int floatsPerParticle = PARTICLE_STRIDE / Float.BYTES;
        ByteBuffer raw = BufferUtils.createByteBuffer(count * PARTICLE_STRIDE);
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, particleSsbo);
        GL15.glGetBufferSubData(GL43.GL_SHADER_STORAGE_BUFFER, 0L, raw);
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);

        float[] data = new float[count * floatsPerParticle];
        raw.asFloatBuffer().get(data);

        // Sort by squared distance of the particle position (floats 4..6)
        Integer[] idx = new Integer[count];
        for (int i = 0; i < count; i++) idx[i] = i;
        // Sorts ascending by squared distance from coordinate zero, so (1,2,2) with 9 goes before
        // (0,0,4) with 16; Float.compare places NaN distances last.
        Arrays.sort(idx, (a, b) -> {
            int baseA = a * floatsPerParticle, baseB = b * floatsPerParticle;
            float ax = data[baseA + 4], ay = data[baseA + 5], az = data[baseA + 6];
            float bx = data[baseB + 4], by = data[baseB + 5], bz = data[baseB + 6];
            float dA = ax * ax + ay * ay + az * az;
            float dB = bx * bx + by * by + bz * bz;
            return Float.compare(dA, dB);
        });

        ByteBuffer sorted = BufferUtils.createByteBuffer(count * PARTICLE_STRIDE);
        FloatBuffer sortedF = sorted.asFloatBuffer();
        for (int i = 0; i < count; i++) {
            // Copies each record's 12 floats in sorted order through the float view of sorted.
            sortedF.put(data, idx[i] * floatsPerParticle, floatsPerParticle);
        }
        // The float view's puts do not move sorted's own position; rewind keeps it at 0 so the
        // whole buffer is uploaded.
        sorted.rewind();

        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, particleSsbo);
        GL15.glBufferSubData(GL43.GL_SHADER_STORAGE_BUFFER, 0L, sorted);
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);
    }

    // Four 8-bit radix passes, ping-ponging between buf0 and buf1
    static void dispatchRadixSort(int buf0, int buf1, int count) {
        // One work group covers 256 elements, rounded up: 1,000 particles give 4 groups and
        // 100,000 give 391. The per-group histogram buffer and its zero source are sized for
        // MAX_GROUPS, so count must stay at or below 4,000,000 on this path.
        final int groups = (count + 255) / 256;

        // Pass shifts are 0, 8, 16 and 24 bits; passes alternate buf0 to buf1, buf1 to buf0, buf0
        // to buf1, buf1 to buf0, so after four passes the sorted records are back in buf0.
        for (int pass = 0; pass < 4; pass++) {
            final int bitShift = pass * 8;
            final int srcBuf   = (pass % 2 == 0) ? buf0 : buf1;
            final int dstBuf   = (pass % 2 == 0) ? buf1 : buf0;

            // The global histogram must start from zero each pass, since the histogram shader
            // accumulates counts into it.
            GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, histogramSsbo);
            HISTOGRAM_ZEROS.rewind();
            GL15.glBufferSubData(GL43.GL_SHADER_STORAGE_BUFFER, 0L, HISTOGRAM_ZEROS);

            GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, wgHistSsbo);
            WG_HIST_ZEROS.rewind();
            // Only the first groups*256 counters are cleared. With 391 groups that is 400,384
            // bytes instead of the full 16,000,000. The limit is restored right after, so the next
            // pass can clear a larger range.
            WG_HIST_ZEROS.limit(groups * 256 * 4);
            GL15.glBufferSubData(GL43.GL_SHADER_STORAGE_BUFFER, 0L, WG_HIST_ZEROS);
            WG_HIST_ZEROS.limit(WG_HIST_ZEROS.capacity());
            GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);
            // The barrier orders the zeroing uploads before the histogram shader's reads and
            // writes.
            GL42.glMemoryBarrier(GL43.GL_SHADER_STORAGE_BARRIER_BIT);

            // The histogram shader reads source records at binding 0 and counts digits into
            // binding 2, global, and binding 3, per group.
            GL20.glUseProgram(histogramProg);
            GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, srcBuf);
            GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 2, histogramSsbo);
            GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 3, wgHistSsbo);
            if (uHistShift >= 0) GL30.glUniform1ui(uHistShift, bitShift);
            if (uHistCount >= 0) GL30.glUniform1ui(uHistCount, count);
            GL43.glDispatchCompute(groups, 1, 1);
            // Each barrier makes the previous dispatch's storage writes visible to the next;
            // dropping one lets a later stage read partial counts.
            GL42.glMemoryBarrier(GL43.GL_SHADER_STORAGE_BARRIER_BIT);

            // The global scan runs as a single work group over the 256 counters, which are still
            // bound at binding 2.
            GL20.glUseProgram(scanProg);
            GL43.glDispatchCompute(1, 1, 1);
            GL42.glMemoryBarrier(GL43.GL_SHADER_STORAGE_BARRIER_BIT);

            // The per-group scan also runs as one work group and is told how many groups' counters
            // are valid; counters past that range were not cleared this pass.
            GL20.glUseProgram(wgScanProg);
            GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 3, wgHistSsbo);
            if (uWgScanNumGroups >= 0) GL30.glUniform1ui(uWgScanNumGroups, groups);
            GL43.glDispatchCompute(1, 1, 1);
            GL42.glMemoryBarrier(GL43.GL_SHADER_STORAGE_BARRIER_BIT);

            // The scatter shader reads the source, both scanned tables and the digit for this
            // shift, and writes each record to its place in the destination.
            GL20.glUseProgram(scatterProg);
            GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, srcBuf);
            GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 1, dstBuf);
            GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 2, histogramSsbo);
            GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 3, wgHistSsbo);
            if (uScatterShift >= 0) GL30.glUniform1ui(uScatterShift, bitShift);
            if (uScatterCount >= 0) GL30.glUniform1ui(uScatterCount, count);
            GL43.glDispatchCompute(groups, 1, 1);
            GL42.glMemoryBarrier(GL43.GL_SHADER_STORAGE_BARRIER_BIT);
        }

        // All four storage bindings used by the sort are cleared so later draws do not see stale
        // buffers.
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, 0);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 1, 0);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 2, 0);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 3, 0);
        GL20.glUseProgram(0);
    }

    /**
     * Names must match the particle shader exactly; a name the linker removed or renamed returns
     * -1 and its uploads are skipped.
     */
    private static void resolveParticleUniforms() {
        uModelViewMat = GL20.glGetUniformLocation(shaderProg, "ModelViewMat");
        uProjMat      = GL20.glGetUniformLocation(shaderProg, "ProjMat");
        uOrigin       = GL20.glGetUniformLocation(shaderProg, "Origin");
        uPartialTicks = GL20.glGetUniformLocation(shaderProg, "PartialTicks");
        uSampler0     = GL20.glGetUniformLocation(shaderProg, "Sampler0");
        uExplosionArray = GL20.glGetUniformLocation(shaderProg, "ExplosionArray");
        uHasExplosionArray = GL20.glGetUniformLocation(shaderProg, "uHasExplosionArray");
        uUseTexture     = GL20.glGetUniformLocation(shaderProg, "UseTexture");
        uMainNukeArray  = GL20.glGetUniformLocation(shaderProg, "MainNukeArray");
        uHasMainNukeArray = GL20.glGetUniformLocation(shaderProg, "uHasMainNukeArray");
        uTextureMode    = GL20.glGetUniformLocation(shaderProg, "uTextureMode");
        uRenderPass     = GL20.glGetUniformLocation(shaderProg, "uRenderPass");
        uParticleCount  = GL20.glGetUniformLocation(shaderProg, "uParticleCount");
        uOcclusionDepth  = GL20.glGetUniformLocation(shaderProg, "uOcclusionDepth");
        uInvScreenSizePar = GL20.glGetUniformLocation(shaderProg, "uInvScreenSize");
        uHasDepthTest    = GL20.glGetUniformLocation(shaderProg, "uHasDepthTest");
        uDhFarPlane      = GL20.glGetUniformLocation(shaderProg, "uDhFarPlane");
        uOpaqueLinearDepth = GL20.glGetUniformLocation(shaderProg, "uOpaqueLinearDepth");
        uHasOpaqueDepth    = GL20.glGetUniformLocation(shaderProg, "uHasOpaqueDepth");
        uDebugMode = GL20.glGetUniformLocation(shaderProg, "uDebugMode");
        uMaxRenderDist = GL20.glGetUniformLocation(shaderProg, "uMaxRenderDist");
    }

    /**
     * JOML writes the matrix column-major without moving the buffer's position, so the transpose
     * flag is false.
     */
    private static void uploadMatrix(int loc, Matrix4f m) {
        if (loc < 0 || m == null) return;
        matrixBuf.clear();
        m.get(matrixBuf);
        matrixBuf.rewind();
        GL20.glUniformMatrix4fv(loc, false, matrixBuf);
    }

    /**
     * Packs one byte per channel with red lowest and alpha highest; (255, 128, 0, 255) gives
     * 0xFF0080FF, which is negative as a Java int.
     */
    public static int packColor(int r, int g, int b, int a) {
        return (r & 0xFF) | ((g & 0xFF) << 8) | ((b & 0xFF) << 16) | ((a & 0xFF) << 24);
    }

    private static void loadExplosionTextureArray() {
        try {
            ResourceManager rm = Minecraft.m_91087_().m_91098_();
            NativeImage[] frames = new NativeImage[EXPLOSION_FRAME_COUNT];
            int w = 0, h = 0;

            // Frame i is loaded from explosion_(i + 2).png, so the array's layers 0 to 13 hold
            // files 2 to 15.
            for (int i = 0; i < EXPLOSION_FRAME_COUNT; i++) {
                ResourceLocation rl = new ResourceLocation("wmd",
                        "textures/particle/explosion/explosion_" + (i + 2) + ".png");
                Optional<Resource> res = rm.m_213713_(rl);
                // A missing frame closes the images read so far and returns before any GL texture
                // is created.
                if (res.isEmpty()) {
                    LOGGER.error("[NukeGpuParticle] Missing explosion frame {}", i + 2);
                    for (int j = 0; j < i; j++) frames[j].close();
                    return;
                }
                try (InputStream is = res.get().m_215507_()) {
                    frames[i] = NativeImage.m_85058_(is);
                }
                // The first frame sets the array size, and every layer is uploaded at that width
                // and height.
                if (i == 0) { w = frames[0].m_84982_(); h = frames[0].m_85084_(); }
            }

            explosionTexArray = GL11.glGenTextures();
            GL11.glBindTexture(GL30.GL_TEXTURE_2D_ARRAY, explosionTexArray);
            GL12.glTexImage3D(GL30.GL_TEXTURE_2D_ARRAY, 0, GL11.GL_RGBA8,
                    w, h, EXPLOSION_FRAME_COUNT, 0,
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
            // Nearest filtering keeps the frames' pixels unblended.
            GL11.glTexParameteri(GL30.GL_TEXTURE_2D_ARRAY, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL30.GL_TEXTURE_2D_ARRAY, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL30.GL_TEXTURE_2D_ARRAY, GL11.GL_TEXTURE_WRAP_S,     GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL30.GL_TEXTURE_2D_ARRAY, GL11.GL_TEXTURE_WRAP_T,     GL12.GL_CLAMP_TO_EDGE);

            // One buffer of w times h times 4 bytes is refilled for each layer; clear and flip
            // reset its position and limit between layers.
            ByteBuffer pixBuf = BufferUtils.createByteBuffer(w * h * 4);
            for (int i = 0; i < EXPLOSION_FRAME_COUNT; i++) {
                NativeImage img = frames[i];
                pixBuf.clear();
                for (int py = 0; py < h; py++) {
                    for (int px = 0; px < w; px++) {
                        // Each 32-bit value from m_84985_ is split into four bytes, lowest first,
                        // and uploaded as RGBA unsigned bytes.
                        int p = img.m_84985_(px, py);
                        pixBuf.put((byte)( p        & 0xFF));
                        pixBuf.put((byte)((p >> 8)  & 0xFF));
                        pixBuf.put((byte)((p >> 16) & 0xFF));
                        pixBuf.put((byte)((p >> 24) & 0xFF));
                    }
                }
                pixBuf.flip();
                GL12.glTexSubImage3D(GL30.GL_TEXTURE_2D_ARRAY, 0,
                        0, 0, i, w, h, 1,
                        GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixBuf);
                // Each image is closed right after its layer is uploaded.
                img.close();
            }
            GL11.glBindTexture(GL30.GL_TEXTURE_2D_ARRAY, 0);
        } catch (Exception e) {
            // On failure the id is set to -1, so the draws send uHasExplosionArray 0.
            LOGGER.error("[NukeGpuParticle] Explosion array failed: {}", e.getMessage());
            explosionTexArray = -1;
        }
    }

    public static int getMainNukeLayerCount() { return mainNukeLayerCount; }

    private static void loadMainNukeTextureArray() {
        try {
            ResourceManager rm = Minecraft.m_91087_().m_91098_();

            // Lists resources under textures/particle/main_nuke whose namespace is wmd and whose
            // path ends in .png.
            Map<ResourceLocation, Resource> resources = rm.m_214159_(
                    "textures/particle/main_nuke",
                    rl -> rl.m_135827_().equals("wmd") && rl.m_135815_().endsWith(".png"));

            if (resources.isEmpty()) {
                LOGGER.info("[NukeGpuParticle] No main_nuke textures found, MULTI_TEXTURE will use soft circles.");
                return;
            }
            // Layers follow path string order, so 10.png comes before 2.png and gets the lower
            // layer index.
            List<ResourceLocation> sorted = resources.keySet().stream()
                    .sorted((a, b) -> a.m_135815_().compareTo(b.m_135815_()))
                    .collect(Collectors.toList());

            // All layers must share the first image's size
            int w = 0, h = 0;
            List<NativeImage> valid = new ArrayList<>();
            for (ResourceLocation rl : sorted) {
                try (InputStream is = resources.get(rl).m_215507_()) {
                    NativeImage img = NativeImage.m_85058_(is);
                    // The first image read sets the required size; later images of another size
                    // are closed and left out, so layer indexes count only kept images.
                    if (valid.isEmpty()) {
                        w = img.m_84982_(); h = img.m_85084_();
                        valid.add(img);
                    } else if (img.m_84982_() == w && img.m_85084_() == h) {
                        valid.add(img);
                    } else {
                        LOGGER.warn("[NukeGpuParticle] main_nuke '{}' size {}x{} != expected {}x{}, skipped",
                                rl.m_135815_(), img.m_84982_(), img.m_85084_(), w, h);
                        img.close();
                    }
                }
            }

            if (valid.isEmpty()) {
                LOGGER.warn("[NukeGpuParticle] All main_nuke textures were skipped, MULTI_TEXTURE will use soft circles.");
                return;
            }

            mainNukeTexArray = GL11.glGenTextures();
            GL11.glBindTexture(GL30.GL_TEXTURE_2D_ARRAY, mainNukeTexArray);
            GL12.glTexImage3D(GL30.GL_TEXTURE_2D_ARRAY, 0, GL11.GL_RGBA8,
                    w, h, valid.size(), 0,
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
            // Unlike the explosion array, these layers use linear filtering.
            GL11.glTexParameteri(GL30.GL_TEXTURE_2D_ARRAY, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL30.GL_TEXTURE_2D_ARRAY, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL30.GL_TEXTURE_2D_ARRAY, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL30.GL_TEXTURE_2D_ARRAY, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);

            ByteBuffer pixBuf = BufferUtils.createByteBuffer(w * h * 4);
            for (int i = 0; i < valid.size(); i++) {
                NativeImage img = valid.get(i);
                pixBuf.clear();
                for (int py = 0; py < h; py++)
                    for (int px = 0; px < w; px++) {
                        int p = img.m_84985_(px, py);
                        pixBuf.put((byte)( p        & 0xFF));
                        pixBuf.put((byte)((p >> 8)  & 0xFF));
                        pixBuf.put((byte)((p >> 16) & 0xFF));
                        pixBuf.put((byte)((p >> 24) & 0xFF));
                    }
                pixBuf.flip();
                GL12.glTexSubImage3D(GL30.GL_TEXTURE_2D_ARRAY, 0,
                        0, 0, i, w, h, 1,
                        GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixBuf);
                img.close();
            }
            GL11.glBindTexture(GL30.GL_TEXTURE_2D_ARRAY, 0);
            // The layer count is set only after every upload succeeded; the catch resets it to 0
            // with the id.
            mainNukeLayerCount = valid.size();
        } catch (Exception e) {
            LOGGER.error("[NukeGpuParticle] Main-nuke array load failed: {}", e.getMessage());
            mainNukeTexArray = -1; mainNukeLayerCount = 0;
        }
    }

    private static int buildShaderProgram(ResourceLocation vshLoc, ResourceLocation fshLoc) {
        String vshSrc = loadSource(vshLoc);
        String fshSrc = loadSource(fshLoc);
        // A missing or unreadable source returns -1 before any GL object is created.
        if (vshSrc == null || fshSrc == null) return -1;

        int vsh  = compileShader(GL20.GL_VERTEX_SHADER,   "VSH", vshSrc);
        int fsh  = compileShader(GL20.GL_FRAGMENT_SHADER, "FSH", fshSrc);
        int prog = GL20.glCreateProgram();
        GL20.glAttachShader(prog, vsh);
        GL20.glAttachShader(prog, fsh);

        // Attribute names are bound before linking so Position and UV use indices 0 and 1,
        // matching the VAO set up in init.
        GL20.glBindAttribLocation(prog, 0, "Position");
        GL20.glBindAttribLocation(prog, 1, "UV");
        GL20.glLinkProgram(prog);

        if (GL20.glGetProgrami(prog, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            LOGGER.error("[NukeGpuParticle] Link error: {}", GL20.glGetProgramInfoLog(prog));
            GL20.glDeleteProgram(prog);
            prog = -1;
        }

        // The shaders are deleted after linking; a linked program keeps what it needs, and a
        // failed one was already deleted.
        GL20.glDeleteShader(vsh);
        GL20.glDeleteShader(fsh);
        return prog;
    }

    private static int buildComputeProgram(ResourceLocation loc, String tag) {
        String src = loadSource(loc);
        if (src == null) return -1;
        // Returns -1 on a compile or link failure, each logged with the given tag.
        int shader = GL20.glCreateShader(GL43.GL_COMPUTE_SHADER);
        GL20.glShaderSource(shader, src);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            LOGGER.error("[NukeGpuParticle] {} compile: {}", tag, GL20.glGetShaderInfoLog(shader));
            GL20.glDeleteShader(shader); return -1;
        }
        int prog = GL20.glCreateProgram();
        GL20.glAttachShader(prog, shader);
        GL20.glLinkProgram(prog);
        GL20.glDeleteShader(shader);
        if (GL20.glGetProgrami(prog, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            LOGGER.error("[NukeGpuParticle] {} link: {}", tag, GL20.glGetProgramInfoLog(prog));
            GL20.glDeleteProgram(prog); return -1;
        }
        return prog;
    }

    /**
     * A compile failure is only logged and the id is still returned; the program link in
     * buildShaderProgram then fails and is reported there.
     */
    private static int compileShader(int type, String tag, String src) {
        int id = GL20.glCreateShader(type);
        GL20.glShaderSource(id, src);
        GL20.glCompileShader(id);
        if (GL20.glGetShaderi(id, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE)
            LOGGER.error("[NukeGpuParticle] {}: {}", tag, GL20.glGetShaderInfoLog(id));
        return id;
    }

    /**
     * Reads the resource as UTF-8 and joins its lines with newline characters; a missing resource
     * or an IO error logs and returns null.
     */
    private static String loadSource(ResourceLocation rl) {
        try {
            Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(rl);
            if (res.isPresent()) {
                try (InputStream is = res.get().m_215507_();
                     BufferedReader reader = new BufferedReader(
                             new InputStreamReader(is, StandardCharsets.UTF_8))) {
                    return reader.lines().collect(Collectors.joining("\n"));
                }
            }
            LOGGER.error("[NukeGpuParticle] Not found: {}", rl);
        } catch (IOException e) {
            LOGGER.error("[NukeGpuParticle] IO error: {}", e.getMessage());
        }
        return null;
    }
}

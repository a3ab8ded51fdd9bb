/*
 * Builds a density grid around the camera on the GPU from a particle simulation buffer, blurs it,
 * and draws it as a ray-marched full-screen pass blended over the scene. init compiles three
 * programs (density build compute, blur compute, and a vertex/fragment march program), caches
 * their uniform locations, and allocates two equal storage buffers plus a zero-filled staging
 * buffer. All of this is held in static fields that every method shares. dispatch then runs clear,
 * build, blur and march in that order, passing the grid between programs through storage binding
 * points 0 and 1. cleanup frees the GL objects and resets the class, so init can run again.
 */
package com.selmerix.wmd.client.render;

import com.selmerix.wmd.config.ClientConfig;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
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
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL42;
import org.lwjgl.opengl.GL43;

/**
 * Nuke volumetric renderer.
 *
 * Per-frame pipeline:
 *   1. Clear density SSBO (zero-fill via glBufferSubData).
 *   2. Dispatch densityBuild compute: particle contributions into the 192³ grid.
 *   3. glMemoryBarrier(SHADER_STORAGE_BARRIER_BIT).
 *   4. Dispatch blur compute: density SSBO → blurred SSBO.
 *   5. glMemoryBarrier(SHADER_STORAGE_BARRIER_BIT).
 *   6. Draw a full-screen quad with the ray march fragment shader.
 *      Shader reads the blurred SSBO via binding=0.
 *
 * Grid covers ±GRID_RADIUS blocks around the camera.
 */
public class NukeVolumetricRenderer {

    private static final Logger LOGGER = LogManager.getLogger("NukeVolumetric");

    // 192³ voxels × 16 bytes per density buffer.
    public static final float GRID_RADIUS = 192.0f;
    public static final int GRID_RES = 192;
    /**
     * 192 × 192 × 192 = 7,077,888 voxels. This fits in an int, and it divides by 256 exactly, so
     * the blur pass needs 27,648 whole work groups with no remainder.
     */
    private static final int GRID_VOXELS = GRID_RES * GRID_RES * GRID_RES;

    /**
     * loadSource reads these through the resource manager. Both .glsl files are compiled as
     * compute shaders, while the march fragment shader is linked with the OIT composite vertex
     * shader.
     */
    private static final ResourceLocation DENSITY_SHADER =
            new ResourceLocation("wmd", "shaders/nuke_vol_density.glsl");
    private static final ResourceLocation MARCH_FRAG_SHADER =
            new ResourceLocation("wmd", "shaders/nuke_vol_march.fsh");
    private static final ResourceLocation OIT_VERT_SHADER =
            new ResourceLocation("wmd", "shaders/oit_composite.vsh");
    private static final ResourceLocation BLUR_SHADER =
            new ResourceLocation("wmd", "shaders/nuke_vol_blur.glsl");

    /**
     * -1 means no buffer is allocated, and cleanup deletes a buffer only when its handle differs
     * from -1.
     */
    private static int densitySsbo = -1;          // 113 MB grid — raw per-particle accumulation (build output)
    private static int blurredSsbo = -1;          // 113 MB grid — blurred (march input)

    /**
     * Program handles stay -1 until compiled, and cleanup deletes only positive handles.
     */
    private static int buildProg    = -1;         // uCameraPos, uGridRadius, uCount
    private static int blurProg     = -1;         // no uniforms
    private static int marchProg    = -1;         // uInvMVP, uModelViewMat, etc.

    // Uniform locations cached on the render side.
    private static int uBuildCameraPos = -1, uBuildGridRadius = -1;
    /**
     * Each location is -1 when the linked program has no active uniform of that name. dispatch
     * checks for >= 0 before every upload, so a missing uniform is skipped.
     */
    private static int uBuildCount = -1;
    private static int uMarchInvMVP = -1;
    private static int uMarchModelView = -1;
    private static int uMarchGridRadius = -1;
    private static int uMarchOcclusion = -1;
    private static int uMarchInvScreenSize = -1;
    private static int uMarchHasDepthTest = -1;
    private static int uMarchDensityScale = -1;

    // A reusable zero-fill staging buffer for clearing the density SSBO each frame.
    private static ByteBuffer zeroDensityBuf = null;

    /**
     * One 16-float scratch buffer is reused by every uploadMatrix call, so no buffer is allocated
     * per frame.
     */
    private static final FloatBuffer matrixBuf = BufferUtils.createFloatBuffer(16);

    /**
     * This becomes true only after all three programs and both buffers exist. dispatch and cleanup
     * both return early while it is false.
     */
    private static boolean initialized = false;

    /**
     * After a successful run, a second call returns at once. After a failure, initialized stays
     * false and earlier programs are deleted, so the next call retries from scratch.
     */
    public static void init() {
        if (initialized) return;
        RenderSystem.assertOnRenderThread();

        buildProg = buildComputeProgram(DENSITY_SHADER);
        // The helpers return -1 on failure, and the <= 0 test also rejects a zero handle.
        if (buildProg <= 0) {
            LOGGER.error("[NukeVolumetric] Density build shader failed, volumetrics disabled.");
            return;
        }
        uBuildCameraPos = GL20.glGetUniformLocation(buildProg, "uCameraPos");
        uBuildGridRadius = GL20.glGetUniformLocation(buildProg, "uGridRadius");
        uBuildCount      = GL20.glGetUniformLocation(buildProg, "uCount");

        marchProg = buildRenderProgram(OIT_VERT_SHADER, MARCH_FRAG_SHADER);
        if (marchProg <= 0) {
            LOGGER.error("[NukeVolumetric] Ray march shader failed, volumetrics disabled.");
            // The build program was already created, so it is deleted here and a later retry does
            // not leave it orphaned.
            GL20.glDeleteProgram(buildProg); buildProg = -1;
            return;
        }
        uMarchInvMVP       = GL20.glGetUniformLocation(marchProg, "uInvMVP");
        uMarchModelView    = GL20.glGetUniformLocation(marchProg, "uModelViewMat");
        uMarchGridRadius   = GL20.glGetUniformLocation(marchProg, "uGridRadius");
        uMarchOcclusion    = GL20.glGetUniformLocation(marchProg, "uOcclusionDepth");
        uMarchInvScreenSize = GL20.glGetUniformLocation(marchProg, "uInvScreenSize");
        uMarchHasDepthTest = GL20.glGetUniformLocation(marchProg, "uHasDepthTest");
        uMarchDensityScale = GL20.glGetUniformLocation(marchProg, "uDensityScale");

        blurProg = buildComputeProgram(BLUR_SHADER);
        // The blur program is built last, so its failure has to unwind both earlier programs.
        if (blurProg <= 0) {
            LOGGER.error("[NukeVolumetric] Blur shader failed, volumetrics disabled.");
            GL20.glDeleteProgram(buildProg); buildProg = -1;
            GL20.glDeleteProgram(marchProg); marchProg = -1;
            return;
        }

        // Allocate dual density grids (raw + blurred). 16 bytes/voxel × GRID_VOXELS each.
        densitySsbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, densitySsbo);
        // 7,077,888 × 16 = 113,246,208 bytes. The long multiply keeps the size exact if GRID_RES
        // grows.
        GL15.glBufferData(GL43.GL_SHADER_STORAGE_BUFFER, GRID_VOXELS * 16L, GL15.GL_DYNAMIC_COPY);
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);

        // This buffer is the same size as densitySsbo, since the blur reads one buffer and writes
        // the other.
        blurredSsbo = GL15.glGenBuffers();
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, blurredSsbo);
        GL15.glBufferData(GL43.GL_SHADER_STORAGE_BUFFER, GRID_VOXELS * 16L, GL15.GL_DYNAMIC_COPY);
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);

        // Pre-build the zero-fill staging buffer; reused every frame for the clear pass.
        zeroDensityBuf = BufferUtils.createByteBuffer(GRID_VOXELS * 16);

        // This is reached only when every earlier step succeeded; each failure path returns before
        // it.
        initialized = true;
    }

    public static boolean isInitialized() { return initialized; }

    /**
     * Per-frame dispatch:
     *   - Clear density SSBO (zero-fill via BufferSubData).
     *   - DensityBuild compute: contributions from the live particle list.
     *   - glMemoryBarrier(SHADER_STORAGE_BARRIER_BIT).
     *   - Blur compute: → blurredSsbo.
     *   - glMemoryBarrier(SHADER_STORAGE_BARRIER_BIT).
     *   - Render pass: ray march a full-screen quad with alpha blending.
     *
     * @param simSsbo        the simulation SSBO from NukeGpuSimManager
     * @param count          slots in use, up to the simulation's high-water mark
     * @param mergedDepthTex scene depth texture for the occlusion sample
     * @param modelView      model-view matrix
     * @param proj           projection matrix
     * @param fboW, fboH     render target dimensions (for depth sampling UV)
     */
    public static void dispatch(int simSsbo, int count, int mergedDepthTex,
                                Matrix4f modelView, Matrix4f proj,
                                int fboW, int fboH) {
        // With no initialization, a config switch turned off, no simulation buffer or no
        // particles, the method returns before any GL call, and nothing is drawn this frame.
        if (!initialized) return;
        if (!ClientConfig.VOLUMETRIC_ENABLED.get()) return;
        if (simSsbo <= 0 || count <= 0) return;
        RenderSystem.assertOnRenderThread();

        // 1. Clear the density SSBO to zero so the previous frame's contents don't persist.
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, densitySsbo);
        // rewind puts the position back at 0. LWJGL sizes the upload from the bytes remaining, so
        // all GRID_VOXELS × 16 bytes are written from offset 0.
        zeroDensityBuf.rewind();
        GL15.glBufferSubData(GL43.GL_SHADER_STORAGE_BUFFER, 0L, zeroDensityBuf);
        GL15.glBindBuffer(GL43.GL_SHADER_STORAGE_BUFFER, 0);

        // The camera position is read here rather than passed in, and the build pass receives it
        // as uCameraPos.
        Vec3 camPos = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();

        // This is ceiling division into groups of 256. For example, count 1000 gives (1000 + 255)
        // / 256 = 4 groups, or 1024 invocations, and the last 24 fall past count, which is
        // uploaded as uCount.
        int groups = (count + 255) / 256;

        // 2a. Build pass — accumulate into densitySsbo (raw per-particle accumulation).
        GL20.glUseProgram(buildProg);
        // In the build pass, binding 0 is the simulation input and binding 1 is the density
        // output. The blur pass reuses the same two points with different buffers.
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, simSsbo);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 1, densitySsbo);
        if (uBuildCameraPos >= 0) GL20.glUniform3f(uBuildCameraPos,
                (float) camPos.f_82479_, (float) camPos.f_82480_, (float) camPos.f_82481_);
        if (uBuildGridRadius >= 0) GL20.glUniform1f(uBuildGridRadius, GRID_RADIUS);
        // The count is sent as unsigned, and the earlier guard ensures it is positive.
        if (uBuildCount >= 0) GL30.glUniform1ui(uBuildCount, count);
        GL43.glDispatchCompute(groups, 1, 1);
        // The barrier makes the build pass's storage writes visible to the blur pass's reads of
        // densitySsbo.
        GL42.glMemoryBarrier(GL43.GL_SHADER_STORAGE_BARRIER_BIT);
        // Clearing both points keeps densitySsbo from staying bound where the blur program expects
        // its input.
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, 0);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 1, 0);
        GL20.glUseProgram(0);

        // 2b. Blur pass — densitySsbo → blurredSsbo, one work group per 256 voxels.
        final int blurGroups = GRID_VOXELS / 256;
        GL20.glUseProgram(blurProg);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, densitySsbo);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 1, blurredSsbo);
        // The group count depends only on grid size, not on particle count, so the blur always
        // covers the full grid.
        GL43.glDispatchCompute(blurGroups, 1, 1);
        // This second barrier makes blurredSsbo complete before the march pass reads it.
        GL42.glMemoryBarrier(GL43.GL_SHADER_STORAGE_BARRIER_BIT);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, 0);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 1, 0);
        GL20.glUseProgram(0);

        // 3. Ray march pass.
        Matrix4f mvp = new Matrix4f(proj).mul(modelView);
        Matrix4f invMvp = new Matrix4f(mvp).invert();

        // Bind Minecraft's main target without resetting the viewport.
        Minecraft.m_91087_().m_91385_().m_83947_(false);
        // Viewport must match the quad's NDC coverage.
        GL11.glViewport(0, 0, fboW, fboH);

        GL20.glUseProgram(marchProg);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, blurredSsbo);
        if (uMarchInvMVP >= 0) uploadMatrix(uMarchInvMVP, invMvp);
        if (uMarchModelView >= 0) uploadMatrix(uMarchModelView, modelView);
        if (uMarchGridRadius >= 0) GL20.glUniform1f(uMarchGridRadius, GRID_RADIUS);
        // The density scale is fixed here and is not a named constant like the radius.
        if (uMarchDensityScale >= 0) GL20.glUniform1f(uMarchDensityScale, 0.005f);

        // A positive texture handle turns on the depth test: the texture goes on unit 0,
        // uOcclusionDepth names that unit, and uInvScreenSize holds the reciprocal size, for
        // example 1/1920 for a 1920-pixel width. Without a texture, only uHasDepthTest is set to
        // 0.
        if (mergedDepthTex > 0) {
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, mergedDepthTex);
            if (uMarchOcclusion >= 0) GL20.glUniform1i(uMarchOcclusion, 0);
            if (uMarchInvScreenSize >= 0)
                GL20.glUniform2f(uMarchInvScreenSize, 1.0f / fboW, 1.0f / fboH);
            if (uMarchHasDepthTest >= 0) GL20.glUniform1i(uMarchHasDepthTest, 1);
        } else {
            if (uMarchHasDepthTest >= 0) GL20.glUniform1i(uMarchHasDepthTest, 0);
        }

        // Raw calls, as in the rest of the pass: the caller restores the raw GL state afterwards,
        // which would leave RenderSystem's cached state disagreeing with GL.
        GL11.glEnable(GL11.GL_BLEND);
        // Colour is blended by source alpha over what is already drawn. Alpha uses ZERO and ONE,
        // which keeps the destination alpha unchanged.
        GL14.glBlendFuncSeparate(
                GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA,
                GL11.GL_ZERO, GL11.GL_ONE);
        // The depth test and depth writes are both turned off, so every fragment of the quad runs
        // and the depth buffer is left untouched. Occlusion comes only from the sampled depth
        // texture.
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);
        GL11.glDisable(GL11.GL_CULL_FACE);

        // Four vertices from the VAO owned by NukeGpuParticleRenderer are drawn as a triangle fan,
        // which makes two triangles.
        GL30.glBindVertexArray(NukeGpuParticleRenderer.getVao());
        GL11.glDrawArrays(GL11.GL_TRIANGLE_FAN, 0, 4);
        GL30.glBindVertexArray(0);
        GL30.glBindBufferBase(GL43.GL_SHADER_STORAGE_BUFFER, 0, 0);
        GL20.glUseProgram(0);

        // Texture unit 0 is unbound even when no depth texture was bound, so both branches leave
        // the same state.
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }

    /**
     * If init never completed, this returns at once, because the failed init has already deleted
     * whatever it created.
     */
    public static void cleanup() {
        if (!initialized) return;
        if (densitySsbo != -1) { GL15.glDeleteBuffers(densitySsbo); densitySsbo = -1; }
        if (blurredSsbo != -1) { GL15.glDeleteBuffers(blurredSsbo); blurredSsbo = -1; }
        if (buildProg > 0)   { GL20.glDeleteProgram(buildProg);  buildProg = -1; }
        if (blurProg > 0)    { GL20.glDeleteProgram(blurProg);    blurProg = -1; }
        if (marchProg > 0)   { GL20.glDeleteProgram(marchProg);  marchProg = -1; }
        // Dropping the reference lets the 113 MB staging buffer be collected, and init allocates a
        // new one.
        zeroDensityBuf = null;
        // Uniform locations are not reset here, because init queries them again before they are
        // used.
        initialized = false;
    }

    // ──────────────────────────────────────────────────────────────────────────────
    // Shader compile helpers
    // ──────────────────────────────────────────────────────────────────────────────

    private static int buildComputeProgram(ResourceLocation loc) {
        String src = loadSource(loc);
        // A missing or unreadable source returns -1 before any GL object is created.
        if (src == null) return -1;
        int shader = GL20.glCreateShader(GL43.GL_COMPUTE_SHADER);
        GL20.glShaderSource(shader, src);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            LOGGER.error("[NukeVolumetric] Compute compile ({}): {}",
                    loc.m_135815_(), GL20.glGetShaderInfoLog(shader));
            GL20.glDeleteShader(shader);
            return -1;
        }
        int prog = GL20.glCreateProgram();
        GL20.glAttachShader(prog, shader);
        GL20.glLinkProgram(prog);
        // The shader is deleted right after linking. GL keeps it alive while it is attached, and
        // the linked program does not need it afterwards.
        GL20.glDeleteShader(shader);
        if (GL20.glGetProgrami(prog, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            LOGGER.error("[NukeVolumetric] Compute link ({}): {}",
                    loc.m_135815_(), GL20.glGetProgramInfoLog(prog));
            GL20.glDeleteProgram(prog);
            return -1;
        }
        return prog;
    }

    private static int buildRenderProgram(ResourceLocation vertLoc, ResourceLocation fragLoc) {
        String vertSrc = loadSource(vertLoc);
        String fragSrc = loadSource(fragLoc);
        // Both sources are loaded before any shader is created, so a missing file creates no GL
        // objects.
        if (vertSrc == null || fragSrc == null) return -1;

        int vert = GL20.glCreateShader(GL20.GL_VERTEX_SHADER);
        GL20.glShaderSource(vert, vertSrc);
        GL20.glCompileShader(vert);
        if (GL20.glGetShaderi(vert, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            LOGGER.error("[NukeVolumetric] Vert compile: {}", GL20.glGetShaderInfoLog(vert));
            GL20.glDeleteShader(vert);
            return -1;
        }
        int frag = GL20.glCreateShader(GL20.GL_FRAGMENT_SHADER);
        GL20.glShaderSource(frag, fragSrc);
        GL20.glCompileShader(frag);
        if (GL20.glGetShaderi(frag, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            LOGGER.error("[NukeVolumetric] Frag compile: {}", GL20.glGetShaderInfoLog(frag));
            // The vertex shader already compiled, so it is deleted along with the failed fragment
            // shader.
            GL20.glDeleteShader(vert);
            GL20.glDeleteShader(frag);
            return -1;
        }
        int prog = GL20.glCreateProgram();
        GL20.glAttachShader(prog, vert);
        GL20.glAttachShader(prog, frag);
        GL20.glLinkProgram(prog);
        GL20.glDeleteShader(vert);
        GL20.glDeleteShader(frag);
        if (GL20.glGetProgrami(prog, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            LOGGER.error("[NukeVolumetric] Render link: {}", GL20.glGetProgramInfoLog(prog));
            GL20.glDeleteProgram(prog);
            return -1;
        }
        return prog;
    }

    private static String loadSource(ResourceLocation rl) {
        try {
            // An empty Optional means no resource was found, which is logged, and the method falls
            // through to return null.
            Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(rl);
            if (res.isPresent()) {
                try (InputStream is = res.get().m_215507_();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                    // Lines are joined with "\n", which turns other line endings into plain
                    // newlines and drops any final newline.
                    return reader.lines().collect(Collectors.joining("\n"));
                }
            } else {
                LOGGER.error("[NukeVolumetric] Shader not found: {}", rl);
            }
        } catch (IOException e) {
            // An IOException while reading is logged and leads to the same null result as a
            // missing file.
            LOGGER.error("[NukeVolumetric] IO error loading {}: {}", rl, e.getMessage());
        }
        return null;
    }

    private static void uploadMatrix(int location, Matrix4f mat) {
        matrixBuf.clear();
        // JOML writes the 16 floats in column-major order starting at the buffer's position, which
        // is why transpose is false in the upload.
        mat.get(matrixBuf);
        matrixBuf.rewind();
        GL20.glUniformMatrix4fv(location, false, matrixBuf);
    }
}

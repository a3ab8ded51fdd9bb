// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/** GL state calls, made directly on the current context. */
public class RenderSystem {
    private static Thread renderThread;
    private static final Matrix4f projectionMatrix = new Matrix4f();

    /** The launcher calls this on the thread that owns the GL context. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static void assertOnRenderThread() {
        if (Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    public static void enableBlend() {
        GL11.glEnable(GL11.GL_BLEND);
    }

    public static void disableDepthTest() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void depthMask(boolean flag) {
        GL11.glDepthMask(flag);
    }

    public static void disableCull() {
        GL11.glDisable(GL11.GL_CULL_FACE);
    }

    /** Set by the game renderer each frame; read when buffered geometry is drawn. */
    public static void setProjectionMatrix(Matrix4f matrix) {
        projectionMatrix.set(matrix);
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }
}

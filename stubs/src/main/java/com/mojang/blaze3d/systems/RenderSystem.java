// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;

/** The render thread and the frame's projection. */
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

    /** Set by the game renderer each frame; read when buffered geometry is drawn. */
    public static void setProjectionMatrix(Matrix4f matrix) {
        projectionMatrix.set(matrix);
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }
}

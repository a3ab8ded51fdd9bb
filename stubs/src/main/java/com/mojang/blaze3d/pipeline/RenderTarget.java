// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package com.mojang.blaze3d.pipeline;

import java.nio.ByteBuffer;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** A framebuffer with an RGBA8 colour texture and a depth texture (the main target). */
public class RenderTarget {
    /** width. */
    public int f_83915_;
    /** height. */
    public int f_83916_;
    /** frameBufferId. */
    public int f_83920_ = -1;
    private int colorTextureId = -1;
    private int depthTextureId = -1;

    public RenderTarget(int width, int height) {
        m_83941_(width, height, false);
    }

    /** resize: recreates the framebuffer and both attachments. */
    public void m_83941_(int width, int height, boolean clearError) {
        // The clearError argument is ignored and the new attachments are left uncleared. The
        // game's resize clears the new target.
        if (f_83920_ != -1) {
            GL30.glDeleteFramebuffers(f_83920_);
            GL11.glDeleteTextures(colorTextureId);
            GL11.glDeleteTextures(depthTextureId);
        }
        f_83915_ = width;
        f_83916_ = height;
        colorTextureId = texture(GL11.GL_RGBA8, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE);
        depthTextureId = texture(GL30.GL_DEPTH_COMPONENT32F, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT);
        f_83920_ = GL30.glGenFramebuffers();
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, f_83920_);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTextureId, 0);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depthTextureId, 0);
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("Main framebuffer incomplete: 0x" + Integer.toHexString(status));
        }
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    private int texture(int internalFormat, int format, int type) {
        int id = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internalFormat, f_83915_, f_83916_, 0, format, type, (ByteBuffer) null);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        return id;
    }

    /** bindWrite. */
    public void m_83947_(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, f_83920_);
        if (setViewport) {
            GL11.glViewport(0, 0, f_83915_, f_83916_);
        }
    }

    /** blitToScreen: copies the colour into the window's default framebuffer. */
    public void m_83938_(int width, int height) {
        // The blit uses glBlitFramebuffer with nearest filtering. The game's blitToScreen instead
        // draws a screen quad with its blit shader.
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, f_83920_);
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
        GL30.glBlitFramebuffer(0, 0, f_83915_, f_83916_, 0, 0, width, height, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }
}

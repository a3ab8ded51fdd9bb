// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import javax.imageio.ImageIO;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/** An RGBA image held as ints with red in the low byte (ABGR), decoded from PNG. */
public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** read: decodes a PNG stream. */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage decoded = ImageIO.read(in);
        if (decoded == null) {
            throw new IOException("Not a readable image");
        }
        NativeImage image = new NativeImage(decoded.getWidth(), decoded.getHeight());
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                int argb = decoded.getRGB(x, y);
                int abgr = (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
                image.m_84988_(x, y, abgr);
            }
        }
        return image;
    }

    /** getWidth. */
    public int m_84982_() {
        return width;
    }

    /** getHeight. */
    public int m_85084_() {
        return height;
    }

    /** getPixelRGBA: red in the low byte, alpha in the high byte. */
    public int m_84985_(int x, int y) {
        return pixels[y * width + x];
    }

    /** setPixelRGBA. */
    public void m_84988_(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    /** Uploads the image as RGBA8 into the texture bound to GL_TEXTURE_2D. */
    public void upload() {
        ByteBuffer buf = BufferUtils.createByteBuffer(width * height * 4);
        for (int p : pixels) {
            buf.put((byte) p).put((byte) (p >> 8)).put((byte) (p >> 16)).put((byte) (p >> 24));
        }
        buf.flip();
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
    }

    @Override
    public void close() {
    }
}

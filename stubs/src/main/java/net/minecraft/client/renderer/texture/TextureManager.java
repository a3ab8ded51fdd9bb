// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/** Loads textures from the resources on first request and uploads them to GL. */
public class TextureManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();
    private final ResourceManager resourceManager;

    public TextureManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** getTexture: a missing or unreadable file gives a magenta and black checkerboard. */
    public AbstractTexture m_118506_(ResourceLocation location) {
        return byPath.computeIfAbsent(location, this::load);
    }

    private AbstractTexture load(ResourceLocation location) {
        NativeImage image = null;
        Optional<Resource> resource = resourceManager.m_213713_(location);
        if (resource.isPresent()) {
            try (InputStream in = resource.get().m_215507_()) {
                image = NativeImage.m_85058_(in);
            } catch (IOException e) {
                LOGGER.warn("Failed to read texture {}: {}", location, e.getMessage());
            }
        } else {
            LOGGER.warn("Missing texture {}", location);
        }
        if (image == null) {
            image = new NativeImage(16, 16);
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    image.m_84988_(x, y, ((x < 8) == (y < 8)) ? 0xFFFF00FF : 0xFF000000);
                }
            }
        }
        AbstractTexture texture = new AbstractTexture();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture.m_117963_());
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        // Wrapping is always clamped here, whereas Minecraft repeats unless the texture's metadata
        // asks for clamping, and also reads blur from that metadata.
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        image.upload();
        image.close();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        return texture;
    }
}

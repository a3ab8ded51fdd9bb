// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The client. The launcher makes it on the render thread, once the window's GL context is
 * current, and sets level, player and screen as the game goes; the rest is made here.
 */
public class Minecraft {
    private static Minecraft instance;

    /** level. */
    public ClientLevel f_91073_;
    /** player. */
    public LocalPlayer f_91074_;
    /** screen; change it through setScreen. */
    public Screen f_91080_;
    /** options. */
    public final Options f_91066_ = new Options();
    /** font. */
    public final Font f_91062_ = new Font();
    /** gameRenderer. */
    public final GameRenderer f_91063_ = new GameRenderer(this);
    /** levelRenderer. */
    public final LevelRenderer f_91060_ = new LevelRenderer();
    private final Window window;
    private final ResourceManager resourceManager = new ResourceManager("assets");
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final EntityModelSet entityModels = new EntityModelSet();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private RenderTarget mainRenderTarget;

    public Minecraft(Window window) {
        this.window = window;
        RenderSystem.initRenderThread();
        instance = this;
    }

    /** getInstance. */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** getWindow. */
    public Window m_91268_() {
        return window;
    }

    /** getMainRenderTarget: made at the window's size on first use (this needs the GL context). */
    public RenderTarget m_91385_() {
        if (mainRenderTarget == null) {
            mainRenderTarget = new RenderTarget(window.m_85441_(), window.m_85442_());
        }
        return mainRenderTarget;
    }

    /** getResourceManager. */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** getTextureManager. */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getEntityModels. */
    public EntityModelSet m_167973_() {
        return entityModels;
    }

    /** renderBuffers. */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** setScreen: opens the screen sized to the scaled window, or closes it with null. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }
}

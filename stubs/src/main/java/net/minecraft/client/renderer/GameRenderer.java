// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/** Draws a frame: the camera, the level, the HUD and the open screen, into the main target. */
public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    private List<String> hudText = List.of();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getMainCamera. */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** The text drawn on the HUD in the last frame, in drawing order. */
    public List<String> hudText() {
        return hudText;
    }

    /**
     * render: clears the main target to the sky colour; with a level and a player, draws the level
     * and posts the HUD's hotbar overlay event; then renders the open screen.
     */
    public void m_109093_(float partialTick, long finishNanoTime, boolean renderLevel) {
        RenderSystem.assertOnRenderThread();
        minecraft.m_91385_().m_83947_(true);
        GL11.glClearColor(0.62f, 0.76f, 1.0f, 1.0f);
        GL11.glDepthMask(true);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GuiGraphics graphics = new GuiGraphics();
        if (renderLevel && minecraft.f_91073_ != null && minecraft.f_91074_ != null) {
            m_109089_(partialTick, finishNanoTime, new PoseStack());
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(graphics, VanillaGuiOverlay.HOTBAR.type()));
        }
        hudText = List.copyOf(graphics.drawnText());
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_88315_(graphics, 0, 0, partialTick);
        }
    }

    /**
     * renderLevel: the camera at the player's eyes, the camera-angle event, the view rotation
     * (roll, pitch, yaw + 180) on the pose stack, a 70 degree perspective reaching four times the
     * render distance, then the level renderer.
     */
    public void m_109089_(float partialTick, long finishNanoTime, PoseStack poseStack) {
        mainCamera.setup(minecraft.f_91074_);
        ViewportEvent.ComputeCameraAngles angles =
                new ViewportEvent.ComputeCameraAngles(mainCamera.m_90590_(), mainCamera.m_90589_(), 0.0f);
        MinecraftForge.EVENT_BUS.post(angles);
        mainCamera.m_90572_(angles.getYaw(), angles.getPitch());
        poseStack.m_252781_(Axis.f_252403_.m_252977_(angles.getRoll()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(mainCamera.m_90589_()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(mainCamera.m_90590_() + 180.0f));
        Window window = minecraft.m_91268_();
        float far = minecraft.f_91066_.m_231984_().m_231551_() * 16 * 4.0f;
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70.0),
                (float) window.m_85441_() / window.m_85442_(), 0.05f, far);
        RenderSystem.setProjectionMatrix(projection);
        minecraft.f_91060_.renderLevel(poseStack, partialTick, finishNanoTime, false, mainCamera, this, lightTexture,
                projection);
    }
}

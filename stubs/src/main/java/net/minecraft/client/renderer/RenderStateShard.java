// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** A named piece of render state; the stand-in draws every render type with one fixed state. */
public class RenderStateShard {
    /** A shader state. */
    protected static final ShaderStateShard f_173073_ = new ShaderStateShard("shader");
    /** A transparency state. */
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("transparency");
    /** A cull state. */
    protected static final CullStateShard f_110110_ = new CullStateShard("cull");
    /** A lightmap state. */
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard("lightmap");
    /** An overlay state. */
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard("overlay");
    /** A write mask state. */
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard("write_mask");
    /** A depth test state. */
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("depth_test");

    protected final String name;

    /**
     * Setup and clear actions are dropped and never run here, unlike Minecraft, which runs them
     * before and after drawing.
     */
    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class ShaderStateShard extends RenderStateShard {
        ShaderStateShard(String name) {
            super(name, null, null);
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        final ResourceLocation texture;

        /**
         * Blur and mipmap are ignored here, while Minecraft uses them to set the texture's
         * filtering when the shard is set up.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", null, null);
            this.texture = texture;
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        TransparencyStateShard(String name) {
            super(name, null, null);
        }
    }

    public static class CullStateShard extends RenderStateShard {
        CullStateShard(String name) {
            super(name, null, null);
        }
    }

    public static class LightmapStateShard extends RenderStateShard {
        LightmapStateShard(String name) {
            super(name, null, null);
        }
    }

    public static class OverlayStateShard extends RenderStateShard {
        OverlayStateShard(String name) {
            super(name, null, null);
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        WriteMaskStateShard(String name) {
            super(name, null, null);
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        DepthTestStateShard(String name) {
            super(name, null, null);
        }
    }
}

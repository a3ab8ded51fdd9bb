// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** A named render type; what the stand-in draws with is its texture. */
public class RenderType extends RenderStateShard {
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT = new ConcurrentHashMap<>();
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        super(name, null, null);
        this.texture = texture;
    }

    /** An entity render type for the texture (drawn alpha-cut, unlit). */
    public static RenderType m_110452_(ResourceLocation texture) {
        return ENTITY_CUTOUT.computeIfAbsent(texture, t -> new RenderType("entity_cutout", t));
    }

    /** create. */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // Only the name and the state's texture survive; format, mode, buffer size and both flags
        // are ignored, unlike Minecraft, whose render type keeps them for drawing.
        return new RenderType(name, state.texture);
    }

    /** The texture bound when this type's vertices are drawn, or null. */
    public ResourceLocation texture() {
        return texture;
    }

    public static final class CompositeState {
        final ResourceLocation texture;

        private CompositeState(ResourceLocation texture) {
            this.texture = texture;
        }

        /** builder. */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            private ResourceLocation texture;

            /** setShaderState. */
            public CompositeStateBuilder m_173292_(ShaderStateShard shader) {
                // This setter and every other one but the texture setter drop their shard, unlike
                // Minecraft's builder, which records each in the composite state.
                return this;
            }

            /** setTextureState. */
            public CompositeStateBuilder m_173290_(TextureStateShard textureState) {
                this.texture = textureState.texture;
                return this;
            }

            /** setTransparencyState. */
            public CompositeStateBuilder m_110685_(TransparencyStateShard transparency) {
                return this;
            }

            /** setCullState. */
            public CompositeStateBuilder m_110661_(CullStateShard cull) {
                return this;
            }

            /** setLightmapState. */
            public CompositeStateBuilder m_110671_(LightmapStateShard lightmap) {
                return this;
            }

            /** setOverlayState. */
            public CompositeStateBuilder m_110677_(OverlayStateShard overlay) {
                return this;
            }

            /** setWriteMaskState. */
            public CompositeStateBuilder m_110687_(WriteMaskStateShard writeMask) {
                return this;
            }

            /** setDepthTestState. */
            public CompositeStateBuilder m_110663_(DepthTestStateShard depthTest) {
                return this;
            }

            /** createCompositeState. */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(texture);
            }
        }
    }
}

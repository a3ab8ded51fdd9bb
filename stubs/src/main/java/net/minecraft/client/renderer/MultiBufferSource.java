// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public interface MultiBufferSource {
    /** getBuffer. */
    VertexConsumer m_6299_(RenderType type);

    /**
     * Collects quads per render type and draws them on endBatch: textured, coloured, alpha-cut,
     * depth-tested, unlit, with the projection the game renderer set this frame.
     */
    class BufferSource implements MultiBufferSource {
        /** Per vertex: x, y, z, u, v, r, g, b, a. */
        private static final int FLOATS = 9;
        private static final String VERTEX_SHADER = """
                #version 330 core
                layout(location = 0) in vec3 Position;
                layout(location = 1) in vec2 UV;
                layout(location = 2) in vec4 Color;
                uniform mat4 ProjMat;
                out vec2 uv;
                out vec4 color;
                void main() {
                    gl_Position = ProjMat * vec4(Position, 1.0);
                    uv = UV;
                    color = Color;
                }
                """;
        private static final String FRAGMENT_SHADER = """
                #version 330 core
                uniform sampler2D Sampler0;
                in vec2 uv;
                in vec4 color;
                out vec4 fragColor;
                void main() {
                    vec4 c = texture(Sampler0, uv) * color;
                    if (c.a < 0.1) discard;
                    fragColor = c;
                }
                """;
        private static int program = -1;
        private static int vao = -1;
        private static int vbo = -1;

        private final Map<RenderType, Batch> batches = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            Batch batch = batches.computeIfAbsent(type, t -> new Batch());
            // Overlay, light and normal arguments are dropped, so drawn geometry gets no lighting
            // or overlay, unlike the game, which passes them to the render type's shader.
            return (x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz) -> batch.add(x, y, z, u, v, r, g, b, a);
        }

        /** endBatch: draws and empties every batch. */
        public void m_109911_() {
            for (Map.Entry<RenderType, Batch> e : batches.entrySet()) {
                int vertices = e.getValue().size / FLOATS;
                // Every render type is drawn as quads with one shared shader, and vertices short
                // of a full quad are dropped, where the game draws each type with its own mode,
                // shader and states.
                if (vertices >= 4) {
                    draw(e.getKey(), e.getValue().data, vertices - vertices % 4);
                }
            }
            batches.clear();
        }

        private static final class Batch {
            float[] data = new float[FLOATS * 64];
            int size;

            void add(float... vertex) {
                if (size + FLOATS > data.length) {
                    data = Arrays.copyOf(data, data.length * 2);
                }
                System.arraycopy(vertex, 0, data, size, FLOATS);
                size += FLOATS;
            }
        }

        private static void draw(RenderType type, float[] quads, int vertices) {
            RenderSystem.assertOnRenderThread();
            // Each quad (0, 1, 2, 3) becomes the triangles (0, 1, 2) and (0, 2, 3).
            FloatBuffer buf = BufferUtils.createFloatBuffer(vertices / 4 * 6 * FLOATS);
            int[] order = {0, 1, 2, 0, 2, 3};
            for (int q = 0; q < vertices; q += 4) {
                for (int i : order) {
                    buf.put(quads, (q + i) * FLOATS, FLOATS);
                }
            }
            buf.flip();
            if (program == -1) {
                setup();
            }
            GL20.glUseProgram(program);
            GL20.glUniformMatrix4fv(GL20.glGetUniformLocation(program, "ProjMat"), false,
                    RenderSystem.getProjectionMatrix().get(BufferUtils.createFloatBuffer(16)));
            GL20.glUniform1i(GL20.glGetUniformLocation(program, "Sampler0"), 0);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            if (type.texture() != null) {
                int texture = Minecraft.m_91087_().m_91097_().m_118506_(type.texture()).m_117963_();
                GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
            }
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthFunc(GL11.GL_LEQUAL);
            GL11.glDepthMask(true);
            // Blending and face culling are always off here, whatever the render type asks for;
            // the game sets them from the render type.
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL30.glBindVertexArray(vao);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buf, GL15.GL_STREAM_DRAW);
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, vertices / 4 * 6);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
            GL30.glBindVertexArray(0);
            GL20.glUseProgram(0);
        }

        private static void setup() {
            program = GL20.glCreateProgram();
            GL20.glAttachShader(program, compile(GL20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GL20.glAttachShader(program, compile(GL20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GL20.glLinkProgram(program);
            if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
                throw new IllegalStateException("Buffer source shader link: " + GL20.glGetProgramInfoLog(program));
            }
            vao = GL30.glGenVertexArrays();
            vbo = GL15.glGenBuffers();
            GL30.glBindVertexArray(vao);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
            int stride = FLOATS * 4;
            GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, stride, 0);
            GL20.glVertexAttribPointer(1, 2, GL11.GL_FLOAT, false, stride, 12);
            GL20.glVertexAttribPointer(2, 4, GL11.GL_FLOAT, false, stride, 20);
            for (int i = 0; i < 3; i++) {
                GL20.glEnableVertexAttribArray(i);
            }
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
            GL30.glBindVertexArray(0);
        }

        private static int compile(int kind, String source) {
            int shader = GL20.glCreateShader(kind);
            GL20.glShaderSource(shader, source);
            GL20.glCompileShader(shader);
            if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
                throw new IllegalStateException("Buffer source shader compile: " + GL20.glGetShaderInfoLog(shader));
            }
            return shader;
        }
    }
}

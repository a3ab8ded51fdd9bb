#version 430 core
// Instanced billboard; SSBO 0 holds 48-byte particles sorted nearest first.
struct Particle { vec3 pos; float size; vec3 sortPos; uint color; vec4 extra; };
layout(std430, binding = 0) readonly buffer Particles { Particle particles[]; };

in vec3 Position;
in vec2 UV;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec3 Origin;
uniform int uParticleCount;
uniform float uMaxRenderDist;

out vec2 texCoord;
out vec4 vColor;
out float vDepth;
flat out float vLayer;

void main() {
    // Draw back to front: the farthest particle is last in the buffer.
    Particle p = particles[uParticleCount - 1 - gl_InstanceID];
    vec3 rel = p.pos + Origin;
    vec4 view = ModelViewMat * vec4(rel, 1.0);
    view.xy += (Position.xy - 0.5) * p.size;
    vColor = unpackUnorm4x8(p.color);
    if (uMaxRenderDist > 0.0)
        vColor.a *= 1.0 - smoothstep(uMaxRenderDist * 0.8, uMaxRenderDist, length(rel));
    vDepth = -view.z;
    vLayer = p.extra.x;
    texCoord = UV;
    gl_Position = ProjMat * view;
}

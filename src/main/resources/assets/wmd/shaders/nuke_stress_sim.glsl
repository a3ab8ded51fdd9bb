#version 430 core
// Benchmark: uCount particles orbiting a column at world (0, 100, 0); positions are world space.
layout(local_size_x = 256) in;
struct Particle { vec3 pos; float size; vec3 sortPos; uint color; vec4 extra; };
layout(std430, binding = 0) writeonly buffer Particles { Particle particles[]; };
uniform uint uCount;
uniform float uTime;

float hash(uint x) {
    x ^= x >> 16; x *= 0x7feb352du; x ^= x >> 15; x *= 0x846ca68bu; x ^= x >> 16;
    return float(x) / 4294967295.0;
}

void main() {
    uint i = gl_GlobalInvocationID.x;
    if (i >= uCount) return;
    float a = hash(i * 3u) * 6.2831853 + mod(uTime, 6283.1853) * 0.01 * (0.5 + hash(i * 3u + 1u));
    float r = 5.0 + 60.0 * hash(i * 3u + 2u);
    float y = 100.0 + 80.0 * hash(i ^ 0x9e3779b9u);
    vec3 p = vec3(cos(a) * r, y, sin(a) * r);
    Particle o;
    o.pos = p;
    o.size = 1.5;
    o.sortPos = p;
    o.color = packUnorm4x8(vec4(1.0, 0.4 + 0.5 * hash(i + 7u), 0.2, 0.6));
    o.extra = vec4(0.0);
    particles[i] = o;
}

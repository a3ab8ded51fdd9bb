#version 430 core
// Splats live sim slots into the camera-centred 192^3 grid: x = count, yzw = colour sum, fixed point x256.
layout(local_size_x = 256) in;
struct Slot {
    vec3 pos; float motionMult;
    vec3 prevPos; float angle;
    vec3 color; int type;
    vec3 prevColor; float rangeMod;
    float colorMod; int fadeGroup; int flags; float startScale;
    float growScale; int age; int life; int torexIdx;
    vec4 unused;
};
layout(std430, binding = 0) readonly buffer Slots { Slot slots[]; };
layout(std430, binding = 1) buffer Density { uvec4 density[]; };
uniform vec3 uCameraPos;
uniform float uGridRadius;
uniform uint uCount;

const int RES = 192;

void main() {
    uint i = gl_GlobalInvocationID.x;
    if (i >= uCount || slots[i].flags == 0) return;
    ivec3 v = ivec3(floor((slots[i].pos - uCameraPos + uGridRadius) / (2.0 * uGridRadius) * float(RES)));
    if (any(lessThan(v, ivec3(0))) || any(greaterThanEqual(v, ivec3(RES)))) return;
    uint idx = uint(v.x + RES * (v.y + RES * v.z));
    uvec3 c = uvec3(clamp(slots[i].color, 0.0, 4.0) * 256.0);
    atomicAdd(density[idx].x, 256u);
    atomicAdd(density[idx].y, c.r);
    atomicAdd(density[idx].z, c.g);
    atomicAdd(density[idx].w, c.b);
}

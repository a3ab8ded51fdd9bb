#version 430 core
// Counts 8-bit digits of key = floatBits(|sortPos|^2) into the global and per-group histograms.
layout(local_size_x = 256) in;
struct Particle { vec3 pos; float size; vec3 sortPos; uint color; vec4 extra; };
layout(std430, binding = 0) readonly buffer Src { Particle src[]; };
layout(std430, binding = 2) buffer Global { uint globalHist[256]; };
layout(std430, binding = 3) buffer Groups { uint groupHist[]; };
uniform uint uBitShift;
uniform uint uCount;
shared uint localHist[256];

void main() {
    uint lid = gl_LocalInvocationID.x;
    uint i = gl_GlobalInvocationID.x;
    localHist[lid] = 0u;
    memoryBarrierShared();
    barrier();
    if (i < uCount) {
        vec3 p = src[i].sortPos;
        atomicAdd(localHist[(floatBitsToUint(dot(p, p)) >> uBitShift) & 255u], 1u);
    }
    memoryBarrierShared();
    barrier();
    uint c = localHist[lid];
    groupHist[gl_WorkGroupID.x * 256u + lid] = c;
    if (c > 0u) atomicAdd(globalHist[lid], c);
}

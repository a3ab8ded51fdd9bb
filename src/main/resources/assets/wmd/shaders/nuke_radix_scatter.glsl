#version 430 core
// Stable scatter: dst = global[d] + groupOffset[g][d] + rank among earlier same-digit items in the group.
layout(local_size_x = 256) in;
struct Particle { vec3 pos; float size; vec3 sortPos; uint color; vec4 extra; };
layout(std430, binding = 0) readonly buffer Src { Particle src[]; };
layout(std430, binding = 1) writeonly buffer Dst { Particle dst[]; };
layout(std430, binding = 2) readonly buffer Global { uint globalHist[256]; };
layout(std430, binding = 3) readonly buffer Groups { uint groupHist[]; };
uniform uint uBitShift;
uniform uint uCount;
shared uint digits[256];

void main() {
    uint lid = gl_LocalInvocationID.x;
    uint i = gl_GlobalInvocationID.x;
    uint d = 256u; // past the end: matches no digit
    Particle p;
    if (i < uCount) {
        p = src[i];
        d = (floatBitsToUint(dot(p.sortPos, p.sortPos)) >> uBitShift) & 255u;
    }
    digits[lid] = d;
    memoryBarrierShared();
    barrier();
    if (i >= uCount) return;
    uint rank = 0u;
    for (uint j = 0u; j < lid; j++) if (digits[j] == d) rank++;
    dst[globalHist[d] + groupHist[gl_WorkGroupID.x * 256u + d] + rank] = p;
}

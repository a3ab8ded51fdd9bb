#version 430 core
// One group: exclusive prefix sum of the 256-entry global histogram, in place.
layout(local_size_x = 256) in;
layout(std430, binding = 2) buffer Global { uint globalHist[256]; };
shared uint sums[256];

void main() {
    uint i = gl_LocalInvocationID.x;
    uint v = globalHist[i];
    sums[i] = v;
    memoryBarrierShared();
    barrier();
    for (uint off = 1u; off < 256u; off <<= 1u) {
        uint add = i >= off ? sums[i - off] : 0u;
        memoryBarrierShared();
        barrier();
        sums[i] += add;
        memoryBarrierShared();
        barrier();
    }
    globalHist[i] = sums[i] - v;
}

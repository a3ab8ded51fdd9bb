#version 430 core
// One group, one invocation per digit: exclusive scan of that digit's count across groups, in place.
layout(local_size_x = 256) in;
layout(std430, binding = 3) buffer Groups { uint groupHist[]; };
uniform uint uNumGroups;

void main() {
    uint d = gl_LocalInvocationID.x;
    uint sum = 0u;
    for (uint g = 0u; g < uNumGroups; g++) {
        uint idx = g * 256u + d;
        uint c = groupHist[idx];
        groupHist[idx] = sum;
        sum += c;
    }
}

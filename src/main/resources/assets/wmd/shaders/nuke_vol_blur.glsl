#version 430 core
// One invocation per voxel: average of the voxel and its 6 in-grid neighbours.
layout(local_size_x = 256) in;
layout(std430, binding = 0) readonly buffer Density { uvec4 density[]; };
layout(std430, binding = 1) writeonly buffer Blurred { uvec4 blurred[]; };

const int RES = 192;

void main() {
    int i = int(gl_GlobalInvocationID.x);
    if (i >= RES * RES * RES) return;
    ivec3 v = ivec3(i % RES, (i / RES) % RES, i / (RES * RES));
    const ivec3 offs[7] = ivec3[7](ivec3(0), ivec3(1, 0, 0), ivec3(-1, 0, 0),
            ivec3(0, 1, 0), ivec3(0, -1, 0), ivec3(0, 0, 1), ivec3(0, 0, -1));
    uvec4 sum = uvec4(0u);
    uint n = 0u;
    for (int k = 0; k < 7; k++) {
        ivec3 q = v + offs[k];
        if (any(lessThan(q, ivec3(0))) || any(greaterThanEqual(q, ivec3(RES)))) continue;
        sum += density[q.x + RES * (q.y + RES * q.z)];
        n++;
    }
    blurred[i] = sum / n;
}

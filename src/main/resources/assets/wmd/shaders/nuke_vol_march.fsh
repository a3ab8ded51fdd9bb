#version 430 core
// Ray march of the blurred grid ([-R, R]^3 around the camera), stopping at the scene's linear depth.
layout(std430, binding = 0) readonly buffer Blurred { uvec4 blurred[]; };
layout(binding = 0) uniform sampler2D uOcclusionDepth;
uniform mat4 uInvMVP;
uniform mat4 uModelViewMat;
uniform float uGridRadius;
uniform float uDensityScale;
uniform vec2 uInvScreenSize;
uniform int uHasDepthTest;
in vec2 texCoord;
out vec4 fragColor;

const int RES = 192;
const float PARTICLE_WEIGHT = 64.0; // optical weight of one particle: a puff several voxels wide

void main() {
    vec2 ndc = texCoord * 2.0 - 1.0;
    vec4 n = uInvMVP * vec4(ndc, -1.0, 1.0);
    vec4 f = uInvMVP * vec4(ndc, 1.0, 1.0);
    vec3 dir = normalize(f.xyz / f.w - n.xyz / n.w);
    vec3 ad = max(abs(dir), vec3(1e-6));
    float tEnd = min(min(uGridRadius / ad.x, uGridRadius / ad.y), uGridRadius / ad.z);
    if (uHasDepthTest != 0) {
        float fwd = -(mat3(uModelViewMat) * dir).z;
        float depth = texture(uOcclusionDepth, gl_FragCoord.xy * uInvScreenSize).r;
        if (fwd > 1e-4) tEnd = min(tEnd, depth / fwd);
    }
    float step = 2.0 * uGridRadius / float(RES);
    float trans = 1.0;
    vec3 col = vec3(0.0);
    for (float t = step * 0.5; t < tEnd && trans > 0.01; t += step) {
        ivec3 v = clamp(ivec3(floor((dir * t + uGridRadius) / step)), ivec3(0), ivec3(RES - 1));
        uvec4 d = blurred[v.x + RES * (v.y + RES * v.z)];
        if (d.x == 0u) continue;
        float a = 1.0 - exp(-float(d.x) / 256.0 * PARTICLE_WEIGHT * uDensityScale * step);
        col += trans * a * clamp(vec3(d.yzw) / float(d.x), 0.0, 1.0);
        trans *= 1.0 - a;
    }
    float alpha = 1.0 - trans;
    if (alpha < 0.002) discard;
    fragColor = vec4(col / alpha, alpha);
}

#version 430 core
// R32F linear depth in blocks: min of the main and DH depths; sky (d >= 1) stays at the 1e10 clear.
layout(binding = 0) uniform sampler2D uMainDepth;
layout(binding = 1) uniform sampler2D uDhDepth;
uniform vec2 uInvScreenSize;
uniform float uMcNear;
uniform float uMcFar;
uniform float uDhNear;
uniform float uDhFar;
uniform int uHasDhDepth;
in vec2 texCoord;
out vec4 fragColor;

float linearize(float d, float n, float f) {
    return 2.0 * n * f / (f + n - (2.0 * d - 1.0) * (f - n));
}

void main() {
    vec2 uv = gl_FragCoord.xy * uInvScreenSize;
    float z = 1e10;
    float d = texture(uMainDepth, uv).r;
    if (d < 1.0) z = linearize(d, uMcNear, uMcFar);
    if (uHasDhDepth != 0) {
        float e = texture(uDhDepth, uv).r;
        if (e < 1.0) z = min(z, linearize(e, uDhNear, uDhFar));
    }
    fragColor = vec4(z, 0.0, 0.0, 1.0);
}

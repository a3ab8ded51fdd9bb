#version 430 core
// Overlay of the merged linear depth on a log scale: near = white, far/sky = black.
layout(binding = 0) uniform sampler2D uMergedDepth;
uniform vec2 uInvScreenSize;
in vec2 texCoord;
out vec4 fragColor;

void main() {
    float z = texture(uMergedDepth, gl_FragCoord.xy * uInvScreenSize).r;
    float v = 1.0 - clamp(log2(1.0 + z) / log2(1.0 + 32000.0), 0.0, 1.0);
    fragColor = vec4(vec3(v), 0.7);
}

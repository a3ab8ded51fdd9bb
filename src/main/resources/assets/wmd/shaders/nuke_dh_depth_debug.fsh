#version 430 core
// Overlay: red where DH has depth, green where the main target has depth (yellow = both).
layout(binding = 0) uniform sampler2D uDhDepth;
layout(binding = 1) uniform sampler2D uMainDepth;
uniform vec2 uInvScreenSize;
in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec2 uv = gl_FragCoord.xy * uInvScreenSize;
    float dh = texture(uDhDepth, uv).r;
    float mc = texture(uMainDepth, uv).r;
    fragColor = vec4(dh < 1.0 ? 1.0 - 0.5 * dh : 0.0, mc < 1.0 ? 1.0 - 0.5 * mc : 0.0, 0.0, 0.5);
}

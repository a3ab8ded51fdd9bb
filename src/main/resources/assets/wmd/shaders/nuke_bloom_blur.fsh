#version 430 core
// uMode 0: 4-tap box downsample; 1: 9-tap tent upsample (added ONE/ONE). uBlurDir = source texel step.
layout(binding = 0) uniform sampler2D uBloomTex;
uniform vec2 uBlurDir;
uniform int uMode;
in vec2 texCoord;
out vec4 fragColor;

vec4 tap(float x, float y) { return texture(uBloomTex, texCoord + vec2(x, y) * uBlurDir); }

void main() {
    if (uMode == 0) {
        fragColor = (tap(-1.0, -1.0) + tap(1.0, -1.0) + tap(-1.0, 1.0) + tap(1.0, 1.0)) * 0.25;
    } else {
        fragColor = (tap(0.0, 0.0) * 4.0
                + (tap(1.0, 0.0) + tap(-1.0, 0.0) + tap(0.0, 1.0) + tap(0.0, -1.0)) * 2.0
                + tap(1.0, 1.0) + tap(-1.0, 1.0) + tap(1.0, -1.0) + tap(-1.0, -1.0)) / 16.0;
    }
}

#version 430 core
// Bloom mip 0 added ONE/ONE onto the main target.
layout(binding = 0) uniform sampler2D uBloomTex;
uniform float uBloomStrength;
in vec2 texCoord;
out vec4 fragColor;

void main() {
    fragColor = vec4(texture(uBloomTex, texCoord).rgb * uBloomStrength, 0.0);
}

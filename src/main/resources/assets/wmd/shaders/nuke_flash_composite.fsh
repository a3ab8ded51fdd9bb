#version 430 core
// Full-screen flash, blended by alpha.
uniform float uFlashOpacity;
in vec2 texCoord;
out vec4 fragColor;

void main() {
    fragColor = vec4(1.0, 0.97, 0.9, uFlashOpacity);
}

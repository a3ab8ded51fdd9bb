#version 430 core
// Full-screen quad from the unit quad: texCoord = Position.xy.
layout(location = 0) in vec3 Position;
out vec2 texCoord;

void main() {
    texCoord = Position.xy;
    gl_Position = vec4(Position.xy * 2.0 - 1.0, 0.0, 1.0);
}

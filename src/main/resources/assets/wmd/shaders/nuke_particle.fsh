#version 430 core
// uRenderPass: 0 visible, 1 bloom replay (bright part, premultiplied), 2 opaque linear-depth capture.
layout(binding = 0) uniform sampler2D Sampler0;
layout(binding = 1) uniform sampler2DArray ExplosionArray;
layout(binding = 2) uniform sampler2D uOcclusionDepth;
layout(binding = 3) uniform sampler2D uOpaqueLinearDepth;
layout(binding = 4) uniform sampler2DArray MainNukeArray;

uniform int UseTexture;
uniform int uHasExplosionArray;
uniform int uHasMainNukeArray;
uniform int uTextureMode;
uniform int uRenderPass;
uniform int uHasDepthTest;
uniform int uHasOpaqueDepth;
uniform int uDebugMode;
uniform vec2 uInvScreenSize;
uniform float uDhFarPlane;
uniform float PartialTicks;

in vec2 texCoord;
in vec4 vColor;
in float vDepth;
flat in float vLayer;

out vec4 fragColor;

const float BLOOM_THRESHOLD = 0.6;
const float BLOOM_GAIN = 0.25; // the replay adds up every overlapping particle: a dense fireball stays a glow
const float OPAQUE_ALPHA = 0.95;

void main() {
    vec4 base;
    if (uTextureMode == 0) {
        base = vec4(1.0);
    } else if (uTextureMode == 1 && UseTexture != 0) {
        base = texture(Sampler0, texCoord);
    } else if (uTextureMode == 2 && uHasMainNukeArray != 0) {
        base = texture(MainNukeArray, vec3(texCoord, vLayer));
    } else {
        base = vec4(1.0, 1.0, 1.0, 1.0 - smoothstep(0.5, 1.0, length(texCoord - 0.5) * 2.0));
    }
    vec4 col = base * vColor;

    if (uRenderPass == 2) {
        if (col.a < OPAQUE_ALPHA) discard;
        fragColor = vec4(vDepth, 0.0, 0.0, 1.0);
        return;
    }
    if (col.a < 0.004) discard;

    vec2 uv = gl_FragCoord.xy * uInvScreenSize;
    if (uHasDepthTest != 0 && vDepth > texture(uOcclusionDepth, uv).r) discard;
    if (uHasOpaqueDepth != 0 && vDepth > texture(uOpaqueLinearDepth, uv).r + 0.05) discard;

    if (uRenderPass == 1) {
        fragColor = vec4(max(col.rgb - BLOOM_THRESHOLD, 0.0) * col.a * BLOOM_GAIN, 0.0);
    } else if (uDebugMode == 1) {
        float far = uDhFarPlane > 0.0 ? uDhFarPlane : 1024.0;
        fragColor = vec4(vec3(clamp(vDepth / far, 0.0, 1.0)), 1.0);
    } else {
        fragColor = col;
    }
}

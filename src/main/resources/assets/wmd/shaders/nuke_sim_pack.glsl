#version 430 core
// Slot i -> render particle i, mirroring renderCpuPack and Cloudlet/ClientTorex getters. Size 0 = not drawn.
layout(local_size_x = 256) in;
struct Slot {
    vec3 pos; float motionMult;
    vec3 prevPos; float angle;
    vec3 color; int type;
    vec3 prevColor; float rangeMod;
    float colorMod; int fadeGroup; int flags; float startScale;
    float growScale; int age; int life; int torexIdx;
    vec4 unused;
};
struct Torex {
    float ax, ay, az, scale, coreHeight, torusWidth, rollerSize, convectionHeight, heat, simSpeed, cs,
          windX, windY, windZ, windStr;
    int currentTick, maxAge, growthDuration, torexType, pad;
};
struct Particle { vec3 pos; float size; vec3 sortPos; uint color; vec4 extra; };
layout(std430, binding = 0) readonly buffer Slots { Slot slots[]; };
layout(std430, binding = 1) readonly buffer Torexes { Torex torexes[]; };
layout(std430, binding = 2) writeonly buffer Particles { Particle particles[]; };
uniform vec3 uCamera;
uniform float uPartialTicks;
uniform uint uCount;
uniform int uTextureMode;
uniform int uMainNukeTexCount;
uniform float uSizeMultiplier;
uniform float uMaxRenderDist;

const int SHOCK = 1, RING = 2, CONDENSATION = 3;

float torexAlpha(Torex t) {
    int fadeOut = t.maxAge * 9 / 10;
    return t.currentTick > fadeOut ? 1.0 - float(t.currentTick - fadeOut) / float(t.maxAge - fadeOut) : 1.0;
}

float greying(Torex t) {
    int g = t.growthDuration * 3 / 4;
    return t.currentTick > g && t.maxAge > g ? 1.0 + float(t.currentTick - g) / float(t.maxAge - g) : 1.0;
}

float cloudletAlpha(Slot s, Torex t, float ageRatio) {
    float a = 1.0 - ageRatio;
    if (s.type == CONDENSATION) a *= 0.25;
    int fadeEnd = t.maxAge * 9 / 10;
    float fade = 1.0;
    if (s.fadeGroup == 0) {
        if (t.currentTick > fadeEnd) fade = 0.0;
        else if (t.currentTick > t.growthDuration)
            fade = 1.0 - float(t.currentTick - t.growthDuration) / float(fadeEnd - t.growthDuration);
    } else if (t.currentTick > fadeEnd) {
        fade = 1.0 - float(t.currentTick - fadeEnd) / float(t.maxAge - fadeEnd);
    }
    return a * fade * torexAlpha(t);
}

uint hash(uint x) {
    x ^= x >> 16; x *= 0x7feb352du; x ^= x >> 15; x *= 0x846ca68bu; x ^= x >> 16;
    return x;
}

void main() {
    uint i = gl_GlobalInvocationID.x;
    if (i >= uCount) return;
    Slot s = slots[i];
    Particle o;
    o.pos = vec3(0.0); o.size = 0.0; o.sortPos = vec3(0.0); o.color = 0u; o.extra = vec4(0.0);
    if (s.flags != 0 && s.torexIdx >= 0 && s.torexIdx < torexes.length() && torexes[s.torexIdx].scale > 0.0) {
        Torex t = torexes[s.torexIdx];
        bool shock = s.type == SHOCK;
        vec3 anchor = vec3(t.ax, t.ay, t.az);
        vec3 p = mix(s.prevPos, s.pos, uPartialTicks);
        if (!shock) p = anchor + (p - anchor) * t.scale;
        vec3 rel = p - uCamera;
        float ageRatio = s.life > 0 ? float(s.age) / float(s.life) : 1.0;
        float size = (s.startScale + ageRatio * s.growScale) * (shock ? 1.0 : t.scale) * 4.0 * uSizeMultiplier;
        if (uMaxRenderDist <= 0.0 || length(rel) <= uMaxRenderDist) {
            float alpha = clamp(cloudletAlpha(s, t, ageRatio), 0.0, 1.0);
            vec4 c;
            if (shock) {
                c = vec4(vec3(1.0 - ageRatio * 0.3), clamp(alpha * 0.8, 0.0, 1.0));
            } else {
                vec3 col = s.type == CONDENSATION ? vec3(1.0)
                        : mix(s.prevColor, s.color, uPartialTicks) * (greying(t) + (s.type == RING ? 1.0 : 0.0));
                float bright = s.type == CONDENSATION ? 0.9 : 0.75 * s.colorMod;
                c = vec4(clamp(col * bright, 0.0, 1.0), alpha);
            }
            o.pos = rel; o.size = size; o.sortPos = rel; o.color = packUnorm4x8(c);
            if (uTextureMode == 2 && uMainNukeTexCount > 0) o.extra.x = float(hash(i) % uint(uMainNukeTexCount));
        }
    }
    particles[i] = o;
}

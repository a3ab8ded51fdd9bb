#version 430 core
// One tick per slot: age, expiry, colour (Cloudlet.updateColor) and motion in unscaled torex space.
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
layout(std430, binding = 0) buffer Slots { Slot slots[]; };
layout(std430, binding = 1) readonly buffer Torexes { Torex torexes[]; };
uniform uint uHighWater;

const int SHOCK = 1, RING = 2, CONDENSATION = 3;
const float SPEED = 0.4; // blocks per tick at simSpeed 1, motionMult 1 (inferred)

vec3 computeColor(Slot s, Torex t) {
    vec3 d = vec3(t.ax, t.ay + t.coreHeight, t.az) - s.pos;
    float col = t.heat > 0.0 ? 2.0 / max(sqrt(dot(d, d) / t.heat), 1.0) : 0.0;
    if (t.torexType == 1) return max(col * vec3(1.0, 2.0, 0.5), 0.25);
    if (t.torexType == 2) {
        if (s.type == RING) return vec3(max(col, 0.25));
        float h = s.angle / 6.2831853;
        return clamp(abs(mod(h * 6.0 + vec3(0.0, 4.0, 2.0), 6.0) - 3.0) - 1.0, 0.0, 1.0);
    }
    return max(col * vec3(2.0, 1.5, 0.5), 0.25);
}

float altitudeMultiplier(float y) {
    return 0.3 + 2.7 * clamp((y - 50.0) / 250.0, 0.0, 1.0);
}

void main() {
    uint i = gl_GlobalInvocationID.x;
    if (i >= uHighWater || slots[i].flags == 0) return;
    Slot s = slots[i];
    s.prevPos = s.pos;
    s.prevColor = s.color;
    s.age++;
    if (s.age >= s.life) s.flags = 0;
    if (s.flags != 0 && s.torexIdx >= 0 && s.torexIdx < torexes.length() && torexes[s.torexIdx].scale > 0.0) {
        Torex t = torexes[s.torexIdx];
        s.color = computeColor(s, t);
        vec3 anchor = vec3(t.ax, t.ay, t.az);
        vec3 rel = s.pos - anchor;
        float r = length(rel.xz);
        vec2 h = r > 1e-4 ? rel.xz / r : vec2(cos(s.angle), sin(s.angle));
        float speed = SPEED * t.simSpeed * s.motionMult;
        vec3 vel = vec3(0.0);
        if (s.type == RING) {
            // Outward along the spawn angle until past the torus.
            if (r < t.torusWidth + 2.0 * t.rollerSize) vel.xz = vec2(cos(s.angle), sin(s.angle)) * speed * s.rangeMod;
        } else if (s.type == CONDENSATION) {
            vel.xz = h * speed * 0.1;
        } else if (s.type != SHOCK) {
            // Rise toward the torus tube (ring of radius torusWidth at convectionHeight) and roll around it:
            // up on the inside, outward on top, down on the outside.
            vec2 o = vec2(r - t.torusWidth, rel.y - t.convectionHeight);
            float dist = max(length(o), 1e-3);
            float tube = max(t.rollerSize * s.rangeMod, 0.1);
            vec2 v = vec2(o.y, -o.x) / dist - o / dist * clamp((dist - tube) / tube, -1.0, 1.0);
            vel = vec3(h * v.x, v.y).xzy * speed;
        }
        if (s.type != SHOCK) {
            // World wind, converted from world blocks into unscaled torex space.
            float worldY = t.ay + rel.y * t.scale;
            vel += vec3(t.windX, t.windY, t.windZ) * t.windStr * altitudeMultiplier(worldY) / t.scale;
        }
        s.pos += vel;
    }
    slots[i] = s;
}

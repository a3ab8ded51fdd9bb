// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/** Values are String, Double, Long, Integer, Byte (boolean), CompoundTag or ListTag. */
public class CompoundTag implements Tag {
    final Map<String, Object> values = new LinkedHashMap<>();

    public void m_128359_(String key, String value) { values.put(key, value); }
    public void m_128347_(String key, double value) { values.put(key, value); }
    public void m_128356_(String key, long value) { values.put(key, value); }
    public void m_128379_(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }
    public void m_128365_(String key, Tag value) { values.put(key, value); }

    public boolean m_128441_(String key) { return values.containsKey(key); }

    public double m_128459_(String key) { return values.get(key) instanceof Number n ? n.doubleValue() : 0.0; }
    public long m_128454_(String key) { return values.get(key) instanceof Number n ? n.longValue() : 0L; }
    public boolean m_128471_(String key) { return values.get(key) instanceof Number n && n.intValue() != 0; }

    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList: the list under key if its elements have the given type id, else an empty list. */
    public ListTag m_128437_(String key, int type) {
        return values.get(key) instanceof ListTag l && (l.isEmpty() || NbtIo.typeOf(l.get(0)) == type) ? l : new ListTag();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

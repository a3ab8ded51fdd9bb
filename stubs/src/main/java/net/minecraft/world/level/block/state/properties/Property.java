// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block state property with its ordered possible values; the first value is the "any" state's. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String m_61708_() { return name; }
    public List<T> m_6908_() { return values; }

    /** The value as written in a state's text form, e.g. "north" or "true". */
    public abstract String m_6940_(T value);

    @Override
    public String toString() {
        return name + values;
    }
}

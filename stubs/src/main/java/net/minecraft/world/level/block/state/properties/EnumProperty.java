// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;

import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    protected EnumProperty(String name, List<T> values) {
        super(name, values);
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> m_61587_(String name, Class<T> valueClass) {
        // Unlike Minecraft, which rejects values that share a serialized name, this stub accepts
        // them.
        return new EnumProperty<>(name, Arrays.asList(valueClass.getEnumConstants()));
    }

    @Override
    public String m_6940_(T value) {
        return value.m_7912_();
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;

/** Parsed coordinates: each a number, or "~" / "~n" relative to the source's position. */
public record Coordinates(double[] values, boolean[] relative) {
    static Coordinates parse(StringReader reader, int count) throws CommandSyntaxException {
        double[] values = new double[count];
        boolean[] relative = new boolean[count];
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw reader.error("Incomplete (expected " + count + " coordinates)");
                reader.skip();
            }
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) reader.skip();
            if (!relative[i] || (reader.canRead() && reader.peek() != ' ')) values[i] = relative[i] ? reader.readDouble() : reader.readInt();
        }
        return new Coordinates(values, relative);
    }

    /** Block coordinate i for the source (relative ones from its block position). */
    int block(int i, CommandSourceStack source, int axis) {
        double base = axis == 0 ? source.m_81371_().f_82479_ : axis == 1 ? source.m_81371_().f_82480_ : source.m_81371_().f_82481_;
        return (int) Math.floor(relative[i] ? base + values[i] : values[i]);
    }
}

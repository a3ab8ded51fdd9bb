// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ColumnPos;

/**
 * No suggestions or examples are offered here, unlike the game's argument, which suggests
 * coordinates.
 */
public class ColumnPosArgument implements ArgumentType<Coordinates> {
    public static ColumnPosArgument m_118989_() {
        return new ColumnPosArgument();
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        return Coordinates.parse(reader, 2);
    }

    public static ColumnPos m_118992_(CommandContext<CommandSourceStack> context, String name) {
        Coordinates c = context.getArgument(name, Coordinates.class);
        CommandSourceStack s = context.getSource();
        return new ColumnPos(c.block(0, s, 0), c.block(1, s, 2));
    }
}

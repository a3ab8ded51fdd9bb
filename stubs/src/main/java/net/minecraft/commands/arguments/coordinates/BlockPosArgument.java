// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument m_118239_() {
        return new BlockPosArgument();
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        // Only absolute and "~" coordinates parse here; Minecraft's block position argument also
        // takes "^" local ones.
        return Coordinates.parse(reader, 3);
    }

    public static BlockPos m_264582_(CommandContext<CommandSourceStack> context, String name) {
        Coordinates c = context.getArgument(name, Coordinates.class);
        CommandSourceStack s = context.getSource();
        return new BlockPos(c.block(0, s, 0), c.block(1, s, 1), c.block(2, s, 2));
    }
}

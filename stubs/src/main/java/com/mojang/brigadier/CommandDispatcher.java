// Stand-in for Brigadier (Mojang's command library), written from this mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

/** Parses a command line against the registered tree and runs the command it reaches. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        // A root command that is registered again replaces the earlier tree here. Brigadier
        // instead merges the new node's children and command into the existing node.
        root.children.removeIf(c -> c.name.equals(node.name));
        root.children.add(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = parse(root, reader, source, arguments);
        return node.command.run(new CommandContext<>(source, arguments));
    }

    /** Walks down from a node, trying its children in order; the first error is reported. */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.command == null) throw reader.error("Unknown or incomplete command");
            return node;
        }
        if (node != root) {
            if (reader.peek() != ' ') throw reader.error("Expected whitespace to end one argument, but found trailing data");
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.children) {
            if (!child.requirement.test(source)) continue;
            reader.setCursor(start);
            try {
                if (child.type == null) {
                    if (!reader.readUnquotedString().equals(child.name)) continue;
                } else {
                    arguments.put(child.name, child.type.parse(reader));
                }
                return parse(child, reader, source, arguments);
            } catch (CommandSyntaxException e) {
                arguments.remove(child.name);
                if (error == null) error = e;
            }
        }
        reader.setCursor(start);
        throw error != null ? error : reader.error("Unknown or incomplete command");
    }
}

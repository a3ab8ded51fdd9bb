// Stand-in for Brigadier (Mojang's command library), written from this mod's calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** A node of the command tree: a literal word or a typed argument, with children and maybe a command. */
public class CommandNode<S> {
    public final String name;
    /** Null for a literal node. */
    public final ArgumentType<?> type;
    public final Predicate<S> requirement;
    public final Command<S> command;
    public final List<CommandNode<S>> children = new ArrayList<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: where, in which level, with which permission, and where replies go. */
public class CommandSourceStack {
    private final Consumer<Component> output;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;

    public CommandSourceStack(Consumer<Component> output, Vec3 position, ServerLevel level, int permission) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permission = permission;
    }

    public boolean m_6761_(int level) {
        return permission >= level;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public Vec3 m_81371_() {
        return position;
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        output.accept(message.get());
    }
}

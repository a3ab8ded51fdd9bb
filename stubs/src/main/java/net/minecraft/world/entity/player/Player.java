// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.entity.player;

import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final String name;
    private boolean creative;

    public Player(Level level, String name) {
        super(level, 0.6f, 1.8f);
        this.name = name;
    }

    @Override
    protected float getEyeHeight() { return 1.62f; }

    @Override
    public Component m_7755_() { return Component.m_237113_(name); }

    public boolean m_7500_() { return creative; }
    public void setCreative(boolean creative) { this.creative = creative; }

    /** Where chat and system messages go: one printed line of plain text unless the host takes them. */
    public Consumer<Component> messages = message -> System.out.println(message.getString());

    public void m_213846_(Component message) {
        messages.accept(message);
    }

    /** A dead player stays in the world (no respawn). */
    @Override
    public void m_8119_() {
        if (m_6084_()) super.m_8119_();
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.damagesource;

/** A kind of damage, named by its message id. */
public class DamageSource {
    private final String msgId;

    public DamageSource(String msgId) {
        this.msgId = msgId;
    }


    @Override
    public String toString() {
        return "DamageSource(" + msgId + ")";
    }
}

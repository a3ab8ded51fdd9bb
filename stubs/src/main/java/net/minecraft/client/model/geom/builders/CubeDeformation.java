// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.model.geom.builders;

/** How far a box grows on every side, in sixteenths of a block. */
public class CubeDeformation {
    final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }
}

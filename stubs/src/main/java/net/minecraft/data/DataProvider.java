// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.data;

import java.io.IOException;

/** Writes generated files under the generator's pack output. */
public interface DataProvider {
    void run() throws IOException;
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** A resource file found on the classpath. */
public class Resource {
    private final IoSupplier opener;

    public interface IoSupplier {
        InputStream get() throws IOException;
    }

    public Resource(IoSupplier opener) {
        this.opener = opener;
    }

    public InputStream m_215507_() throws IOException {
        return opener.get();
    }
}

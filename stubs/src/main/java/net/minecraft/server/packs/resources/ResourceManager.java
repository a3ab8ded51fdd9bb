// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/** Resources read from the classpath under a root folder: "assets" (client) or "data" (server). */
public class ResourceManager {
    private final String root;

    public ResourceManager(String root) {
        this.root = root;
    }

    /** getResource: <root>/<namespace>/<path>. */
    public Optional<Resource> m_213713_(ResourceLocation location) {
        String name = root + "/" + location.m_135827_() + "/" + location.m_135815_();
        URL url = ResourceManager.class.getClassLoader().getResource(name);
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }

    /** listResources: every file under <root>/<namespace>/<folder>/ whose location passes the filter. */
    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                Path rootPath = toPath(roots.nextElement().toURI());
                try (Stream<Path> namespaces = Files.list(rootPath)) {
                    for (Path ns : (Iterable<Path>) namespaces::iterator) {
                        Path dir = ns.resolve(folder);
                        if (!Files.isDirectory(dir)) continue;
                        try (Stream<Path> files = Files.walk(dir)) {
                            files.filter(Files::isRegularFile).forEach(file -> {
                                // No file name is checked for valid characters here, unlike
                                // Minecraft's packs, which skip files whose paths are not valid
                                // resource locations.
                                ResourceLocation loc = new ResourceLocation(ns.getFileName().toString().replace("/", ""),
                                        ns.relativize(file).toString().replace('\\', '/'));
                                if (filter.test(loc)) found.put(loc, new Resource(() -> Files.newInputStream(file)));
                            });
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list resources under " + folder, e);
        }
        return found;
    }

    private static Path toPath(URI uri) throws IOException {
        if ("jar".equals(uri.getScheme())) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                // already open
            }
        }
        return Path.of(uri);
    }
}

// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.Camera;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the level. The world itself is only the sky colour the game renderer clears to; what
 * this adds is the stage events and, last, the TAIL injections that mixins declare on renderLevel.
 */
public class LevelRenderer {
    private static final String METHOD = "renderLevel";
    private List<TailHandler> tailHandlers;

    /** A method injected at the tail of renderLevel, and an instance of its mixin class to call it on. */
    private record TailHandler(Object instance, Method method) {
    }

    public void renderLevel(PoseStack poseStack, float partialTick, long finishNanoTime, boolean renderBlockOutline,
                            Camera camera, GameRenderer gameRenderer, LightTexture lightTexture,
                            Matrix4f projectionMatrix) {
        // All stages are posted back to back before any handler runs, whereas the game posts each
        // RenderLevelStageEvent at its own point while drawing the level.
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, partialTick, camera));
        }
        // Mixin handlers are found once, on the first frame, by scanning the mixin configs; in the
        // game, Mixin weaves them into renderLevel when the class is loaded.
        if (tailHandlers == null) {
            tailHandlers = findTailHandlers();
        }
        for (TailHandler handler : tailHandlers) {
            try {
                // Handlers run on a separate instance of the mixin class, not on this renderer as
                // woven mixin code would, so mixin fields and any cast of this to the target do
                // not reach this object.
                handler.method().invoke(handler.instance(), poseStack, partialTick, finishNanoTime, renderBlockOutline,
                        camera, gameRenderer, lightTexture, projectionMatrix, new CallbackInfo(METHOD, false));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
            }
        }
    }

    /**
     * Reads every *.mixins.json at the classpath root; of the listed mixin classes (common and
     * client) that target this class, the methods injected at TAIL of renderLevel.
     */
    private static List<TailHandler> findTailHandlers() {
        List<TailHandler> handlers = new ArrayList<>();
        ClassLoader loader = LevelRenderer.class.getClassLoader();
        for (String config : mixinConfigs()) {
            try (InputStream in = loader.getResourceAsStream(config)) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                String pkg = json.get("package").getAsString();
                for (String list : new String[] {"mixins", "client"}) {
                    JsonArray names = json.has(list) ? json.getAsJsonArray(list) : new JsonArray();
                    for (JsonElement name : names) {
                        String className = pkg + "." + name.getAsString();
                        if (targetsThisClass(loader, className)) {
                            addTailHandlers(Class.forName(className), handlers);
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot load mixin from " + config, e);
            }
        }
        return handlers;
    }

    /** Names of the *.mixins.json files at the root of each classpath entry, directory or jar. */
    private static List<String> mixinConfigs() {
        List<String> names = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path path = Path.of(entry);
            try {
                if (Files.isDirectory(path)) {
                    try (Stream<Path> files = Files.list(path)) {
                        files.map(f -> f.getFileName().toString()).forEach(names::add);
                    }
                } else if (entry.endsWith(".jar") && Files.isRegularFile(path)) {
                    try (JarFile jar = new JarFile(path.toFile())) {
                        jar.stream().map(JarEntry::getName).filter(n -> !n.contains("/")).forEach(names::add);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        names.removeIf(n -> !n.endsWith(".mixins.json"));
        return names;
    }

    /** Reads the class file's @Mixin (kept in the class file only) and looks for this class in it. */
    private static boolean targetsThisClass(ClassLoader loader, String className) throws IOException {
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            List<AnnotationNode> annotations = node.invisibleAnnotations == null ? List.of() : node.invisibleAnnotations;
            for (AnnotationNode annotation : annotations) {
                if (!annotation.desc.equals(Type.getDescriptor(Mixin.class)) || annotation.values == null) {
                    continue;
                }
                for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
                    List<?> targets = (List<?>) annotation.values.get(i + 1);
                    if (targets.contains(Type.getType(LevelRenderer.class))
                            || targets.contains(LevelRenderer.class.getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void addTailHandlers(Class<?> mixin, List<TailHandler> handlers) throws ReflectiveOperationException {
        Object instance = null;
        for (Method method : mixin.getDeclaredMethods()) {
            Inject inject = method.getAnnotation(Inject.class);
            // Only the first At of an Inject is checked and only TAIL is taken; other injection
            // points and other injector annotations on renderLevel are ignored here, unlike with
            // Mixin.
            if (inject == null || !Arrays.asList(inject.method()).contains(METHOD)
                    || inject.at().length == 0 || !inject.at()[0].value().equals("TAIL")) {
                continue;
            }
            if (instance == null) {
                Constructor<?> constructor = mixin.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            }
            method.setAccessible(true);
            handlers.add(new TailHandler(instance, method));
        }
    }
}

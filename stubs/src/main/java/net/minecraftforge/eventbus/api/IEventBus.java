// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;

/** The event bus: listeners by event type, posted in registration order. */
public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    /** A Class registers its static @SubscribeEvent methods, an instance its non-static ones; any other is refused. */
    void register(Object target);

    /** Posts to every listener of the event's type; returns whether the event ended canceled. */
    boolean post(Event event);

    static IEventBus create() {
        return new IEventBus() {
            private final List<Object[]> listeners = new CopyOnWriteArrayList<>();

            @Override
            @SuppressWarnings("unchecked")
            public <T extends Event> void addListener(Consumer<T> listener) {
                Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
                listeners.add(new Object[] {type, listener});
            }

            @Override
            public void register(Object target) {
                boolean statics = target instanceof Class;
                Class<?> cls = statics ? (Class<?>) target : target.getClass();
                for (Method m : cls.getDeclaredMethods()) {
                    if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
                    if (Modifier.isStatic(m.getModifiers()) != statics) {
                        throw new IllegalArgumentException("@SubscribeEvent method " + m + (statics ? " is not static, but its class was registered"
                                : " is static, but an instance was registered"));
                    }
                    m.setAccessible(true);
                    Object owner = statics ? null : target;
                    listeners.add(new Object[] {m.getParameterTypes()[0], (Consumer<Event>) e -> {
                        try {
                            m.invoke(owner, e);
                        } catch (ReflectiveOperationException ex) {
                            throw new RuntimeException(ex.getCause() != null ? ex.getCause() : ex);
                        }
                    }});
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public boolean post(Event event) {
                for (Object[] l : listeners) {
                    if (((Class<?>) l[0]).isInstance(event)) ((Consumer<Event>) l[1]).accept(event);
                }
                return event.isCanceled();
            }
        };
    }
}

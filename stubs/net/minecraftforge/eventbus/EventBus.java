// Stand-in for Forge's EventBus (host stand-in, not the real game).
package net.minecraftforge.eventbus;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Consumer<Event>> listeners = new ArrayList<>();

    @Override
    public void register(Class<?> subscriber) {
        for (Method method : subscriber.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) {
                continue;
            }
            Class<?> type = method.getParameterCount() == 1 ? method.getParameterTypes()[0] : null;
            if (!Modifier.isStatic(method.getModifiers()) || type == null || !Event.class.isAssignableFrom(type)) {
                throw new IllegalArgumentException(method + " must be static and take one Event");
            }
            MethodHandle handle;
            try {
                handle = MethodHandles.lookup().unreflect(method);
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(method + " is not accessible", e);
            }
            listeners.add(event -> {
                if (type.isInstance(event)) {
                    call(handle, event);
                }
            });
        }
    }

    /**
     * The event type of a lambda or method reference can't be read by reflection, so the listener
     * is offered every event. A lambda's own frame is hidden from stack traces: a cast that fails on
     * the way into the listener has this class on top, and that event class is skipped from then
     * on. A ClassCastException from inside the listener has the listener's code on top and goes on.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Consumer<Event> untyped = (Consumer<Event>) listener;
        Set<Class<?>> otherTypes = new HashSet<>();
        listeners.add(event -> {
            if (otherTypes.contains(event.getClass())) {
                return;
            }
            try {
                untyped.accept(event);
            } catch (ClassCastException e) {
                StackTraceElement[] trace = e.getStackTrace();
                if (trace.length == 0 || !trace[0].getClassName().equals(EventBus.class.getName())) {
                    throw e;
                }
                otherTypes.add(event.getClass());
            }
        });
    }

    @Override
    public void post(Event event) {
        for (Consumer<Event> listener : List.copyOf(listeners)) {
            listener.accept(event);
        }
    }

    /** Host: removes every listener. */
    public void reset() {
        listeners.clear();
    }

    private static void call(MethodHandle handle, Event event) {
        try {
            handle.invoke(event);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for Forge's IEventBus (host stand-in, not the real game).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds each static {@link SubscribeEvent} method of the class as a listener for its parameter type. */
    void register(Class<?> subscriber);

    /** Adds a listener for the event type the consumer takes. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** Hands the event to every listener of its type (or a supertype), in the order they were added. */
    void post(Event event);
}

// Stand-in for Fabric API's Event: keeps its listeners in order; invoker() is a callback that calls them (built by the
// event's invoker factory each time a listener is added).
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public class Event<T> {
    private final Function<T[], T> invokerFactory;
    private T[] handlers;
    private T invoker;

    @SuppressWarnings("unchecked")
    public Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.invokerFactory = invokerFactory;
        this.handlers = (T[]) Array.newInstance(type, 0);
        this.invoker = invokerFactory.apply(handlers);
    }

    public final T invoker() { return invoker; }

    /**
     * Unsynchronized here, and a null listener is accepted; Fabric API locks during registration
     * and rejects a null listener.
     */
    public void register(T listener) {
        handlers = Arrays.copyOf(handlers, handlers.length + 1);
        handlers[handlers.length - 1] = listener;
        invoker = invokerFactory.apply(handlers);
    }

    /** The registered listeners, in registration order. */
    public List<T> listeners() { return List.of(handlers); }
}

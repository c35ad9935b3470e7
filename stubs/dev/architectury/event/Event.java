// Stand-in for Architectury's Event (outside code): the listeners of one event, in the order they registered.
package dev.architectury.event;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Event<T> {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Calls each listener in turn; one that fails is logged and the next is still called. */
    public void invoke(Consumer<T> call) {
        for (T listener : listeners) {
            try {
                call.accept(listener);
            } catch (RuntimeException e) {
                LOGGER.error("An event listener failed, the next is called: {}", e.toString());
            }
        }
    }
}

// Stand-in for Architectury's Event (outside code): the listeners of one event, in the order they registered.
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    public List<T> listeners() {
        return listeners;
    }
}

// Stand-in for KubeJS's EventHandler (outside code): one event of a group; the scripts of its type add handlers to it.
package dev.latvian.mods.kubejs.event;

import dev.latvian.mods.kubejs.script.ScriptType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class EventHandler {
    /** A script's handler. */
    public interface Listener {
        void onEvent(EventJS event) throws EventExit;
    }

    public final String name;
    public final ScriptType scriptType;
    public final Supplier<Class<? extends EventJS>> eventType;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    EventHandler(String name, ScriptType scriptType, Supplier<Class<? extends EventJS>> eventType) {
        this.name = name;
        this.scriptType = scriptType;
        this.eventType = eventType;
    }

    public void listen(Listener listener) {
        listeners.add(listener);
    }

    /** Drops the handlers of the scripts loaded before, when the scripts of this type load again. */
    public void clear() {
        listeners.clear();
    }

    /** Hands the event to each handler in the order they were added, until one cancels it. */
    public EventResult post(EventJS event) {
        for (Listener listener : listeners) {
            try {
                listener.onEvent(event);
            } catch (EventExit exit) {
                return EventResult.CANCELLED;
            }
        }
        return EventResult.PASS;
    }
}

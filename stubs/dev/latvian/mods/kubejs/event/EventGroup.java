// Stand-in for KubeJS's EventGroup (outside code): named events that a registered group offers scripts as one global.
package dev.latvian.mods.kubejs.event;

import dev.latvian.mods.kubejs.script.ScriptType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class EventGroup {
    /** The registered groups by name; each is a global in the scripts. */
    public static final Map<String, EventGroup> REGISTERED = new LinkedHashMap<>();

    public final String name;
    public final List<EventHandler> handlers = new ArrayList<>();

    private EventGroup(String name) {
        this.name = name;
    }

    public static EventGroup of(String name) {
        return new EventGroup(name);
    }

    public EventHandler startup(String name, Supplier<Class<? extends EventJS>> eventType) {
        return add(name, ScriptType.STARTUP, eventType);
    }

    public EventHandler server(String name, Supplier<Class<? extends EventJS>> eventType) {
        return add(name, ScriptType.SERVER, eventType);
    }

    public EventHandler client(String name, Supplier<Class<? extends EventJS>> eventType) {
        return add(name, ScriptType.CLIENT, eventType);
    }

    private EventHandler add(String name, ScriptType scriptType, Supplier<Class<? extends EventJS>> eventType) {
        EventHandler handler = new EventHandler(name, scriptType, eventType);
        handlers.add(handler);
        return handler;
    }

    public void register() {
        REGISTERED.put(name, this);
    }
}

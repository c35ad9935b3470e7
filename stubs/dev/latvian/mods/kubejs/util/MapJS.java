// Stand-in for KubeJS's MapJS (outside code): reads a script object as a Java map.
package dev.latvian.mods.kubejs.util;

import org.mozilla.javascript.Wrapper;

import java.util.Map;

public class MapJS {
    /** A script object is a map already (Rhino's objects are); a wrapped Java map is unwrapped; anything else is null. */
    public static Map<?, ?> of(Object o) {
        if (o instanceof Wrapper wrapper) {
            o = wrapper.unwrap();
        }
        return o instanceof Map<?, ?> map ? map : null;
    }
}

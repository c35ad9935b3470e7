// Stand-in for KubeJS's ClassFilter (outside code): the classes scripts may load; none unless a plugin allows it.
package dev.latvian.mods.kubejs.plugin;

import java.util.ArrayList;
import java.util.List;

public class ClassFilter {
    private final List<String> allowed = new ArrayList<>();

    /** Allows a class, or every class in a package and the packages below it. */
    public void allow(String name) {
        allowed.add(name);
    }

    public boolean isAllowed(String className) {
        return allowed.stream().anyMatch(name -> className.equals(name) || className.startsWith(name + ".")
                || className.startsWith(name + "$"));
    }
}

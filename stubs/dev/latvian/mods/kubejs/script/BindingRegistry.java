// Stand-in for KubeJS's BindingRegistry (outside code): puts a plugin's global names into the scripts' scope.
package dev.latvian.mods.kubejs.script;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class BindingRegistry {
    private final Scriptable scope;

    BindingRegistry(Scriptable scope) {
        this.scope = scope;
    }

    /** A class becomes its static members (as Java.loadClass gives it); any other value is wrapped as it is. */
    public void add(String name, Object value) {
        ScriptableObject.putProperty(scope, name,
                value instanceof Class<?> type ? new NativeJavaClass(scope, type) : Context.javaToJS(value, scope));
    }
}

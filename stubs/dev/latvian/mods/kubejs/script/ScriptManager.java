// Stand-in for KubeJS's ScriptManager (outside code): runs the scripts of one type with Rhino, in a scope that holds
// `console`, `Java.loadClass`, the plugins' bindings and the registered event groups; the mods may call the scripts'
// top-level functions by name.
package dev.latvian.mods.kubejs.script;

import dev.latvian.mods.kubejs.KubeJS;
import dev.latvian.mods.kubejs.event.EventExit;
import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.plugin.ClassFilter;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

public class ScriptManager {
    public final ScriptType scriptType;
    private final Path folder;
    private final ClassFilter classFilter = new ClassFilter();
    private ScriptableObject scope;

    /** The scripts of the type, in its folder under the given kubejs/ folder. */
    public ScriptManager(ScriptType scriptType, Path kubejsFolder) {
        this.scriptType = scriptType;
        this.folder = kubejsFolder.resolve(scriptType.folder());
    }

    /** Builds the scope, then runs each .js file of the folder (and the folders below) in name order. */
    public void load() {
        scriptType.manager = this;
        Context cx = enter();
        try {
            scope = cx.initSafeStandardObjects();
            BindingRegistry bindings = new BindingRegistry(scope);
            bindings.add("console", scriptType.console);
            Scriptable java = cx.newObject(scope);
            java.put("loadClass", java, new LambdaFunction(scope, "loadClass", 1,
                    (c, s, self, args) -> loadClass(Context.toString(args.length > 0 ? args[0] : null))));
            bindings.add("Java", java);
            for (KubeJSPlugin plugin : KubeJS.PLUGINS) {
                plugin.registerClasses(classFilter);
                plugin.registerBindings(bindings);
            }
            for (EventGroup group : EventGroup.REGISTERED.values()) {
                bindings.add(group.name, events(cx, group));
            }
            List<Path> files = scripts();
            for (Path file : files) {
                try {
                    cx.evaluateString(scope, Files.readString(file, StandardCharsets.UTF_8), folder.relativize(file).toString(), 1, null);
                } catch (RhinoException | IOException e) {
                    scriptType.console.error("Error loading " + file + ": " + e.getMessage());
                }
            }
            scriptType.console.info("Loaded " + files.size() + " script(s) from " + folder);
        } finally {
            Context.exit();
        }
        KubeJS.PLUGINS.forEach(plugin -> plugin.afterScriptsLoaded(this));
    }

    private List<Path> scripts() {
        if (!Files.isDirectory(folder)) {
            return List.of();
        }
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(p -> p.toString().endsWith(".js")).sorted().toList();
        } catch (IOException e) {
            scriptType.console.error("Could not list " + folder + ": " + e.getMessage());
            return List.of();
        }
    }

    private Object loadClass(String name) {
        if (!classFilter.isAllowed(name)) {
            throw Context.reportRuntimeError("Class " + name + " is not allowed in scripts");
        }
        try {
            return new NativeJavaClass(scope, Class.forName(name));
        } catch (ClassNotFoundException e) {
            throw Context.reportRuntimeError("Class " + name + " not found");
        }
    }

    /** The group's events of this script type: calling one with a function adds it as a handler. */
    private Scriptable events(Context cx, EventGroup group) {
        Scriptable events = cx.newObject(scope);
        for (EventHandler handler : group.handlers) {
            if (handler.scriptType != scriptType) {
                continue;
            }
            handler.clear();
            events.put(handler.name, events, new LambdaFunction(scope, handler.name, 1, (c, s, self, args) -> {
                if (args.length == 0 || !(args[0] instanceof Function function)) {
                    throw Context.reportRuntimeError(group.name + "." + handler.name + " takes a function");
                }
                handler.listen(event -> call(function, group.name + "." + handler.name, event));
                return Undefined.instance;
            }));
        }
        return events;
    }

    /** Calls the scripts' top-level function of that name with the arguments, as a handler is called; false when the
     * scope holds no function by that name. */
    public boolean callFunction(String name, Object... args) {
        if (scope == null || !(ScriptableObject.getProperty(scope, name) instanceof Function function)) {
            return false;
        }
        try {
            call(function, name, args);
        } catch (EventExit ignored) {
            // An event's cancel() only ends a post.
        }
        return true;
    }

    /** Runs a handler; its cancel() ends the post, any other error is logged and the post goes on. */
    private void call(Function function, String where, Object... args) throws EventExit {
        Context cx = enter();
        try {
            Object[] jsArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                jsArgs[i] = Context.javaToJS(args[i], scope);
            }
            function.call(cx, scope, scope, jsArgs);
        } catch (WrappedException e) {
            if (e.getWrappedException() instanceof EventExit exit) {
                throw exit;
            }
            scriptType.console.error("Error in " + where + " handler: " + e.getWrappedException());
        } catch (RhinoException e) {
            scriptType.console.error("Error in " + where + " handler: " + e.getMessage());
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }
}

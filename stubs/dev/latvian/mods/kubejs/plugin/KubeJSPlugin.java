// Stand-in for KubeJS's plugin interface (outside code): the hooks KubeJS calls on each plugin named in kubejs.plugins.txt.
package dev.latvian.mods.kubejs.plugin;

import dev.latvian.mods.kubejs.client.LangKubeEvent;
import dev.latvian.mods.kubejs.script.BindingRegistry;
import dev.latvian.mods.kubejs.script.ScriptManager;

public interface KubeJSPlugin {
    /** Once, before any script loads: register the plugin's event groups. */
    default void registerEvents() {
    }

    /** For each script load: the classes its scripts may load with Java.loadClass. */
    default void registerClasses(ClassFilter filter) {
    }

    /** For each script load: its global names. */
    default void registerBindings(BindingRegistry bindings) {
    }

    default void afterScriptsLoaded(ScriptManager manager) {
    }

    /** On the client, after the client scripts: texts for the game's language. */
    default void generateLang(LangKubeEvent event) {
    }
}

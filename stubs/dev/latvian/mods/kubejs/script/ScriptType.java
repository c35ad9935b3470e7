// Stand-in for KubeJS's ScriptType (outside code): startup, server and client scripts, each in its folder under kubejs/.
package dev.latvian.mods.kubejs.script;

import dev.latvian.mods.kubejs.util.ConsoleJS;

import java.util.Locale;

public enum ScriptType {
    STARTUP(ConsoleJS.STARTUP),
    SERVER(ConsoleJS.SERVER),
    CLIENT(ConsoleJS.CLIENT);

    public final ConsoleJS console;
    /** The scripts of this type last loaded. */
    public ScriptManager manager;

    ScriptType(ConsoleJS console) {
        this.console = console;
    }

    public String folder() {
        return name().toLowerCase(Locale.ROOT) + "_scripts";
    }
}

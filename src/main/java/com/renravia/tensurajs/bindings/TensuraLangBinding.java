/*
 * Forwards script calls for translation entries to ScriptLangRegistry, which holds the shared
 * store; these methods only guard the input and return whatever the registry reports.
 */
package com.renravia.tensurajs.bindings;

import com.renravia.tensurajs.registry.ScriptLangRegistry;

import java.util.Map;

/**
 * Exposes lang entry registration to KubeJS scripts.
 *
 * <p>Blank keys or values are ignored.
 */
public final class TensuraLangBinding {

    private TensuraLangBinding() {}

    public static void register(String key, String value) {
        // Null or blank keys or values are dropped here without any signal to the caller, since
        // the method returns nothing.
        if (key != null && !key.isBlank() && value != null && !value.isBlank()) {
            ScriptLangRegistry.put(key, value);
        }
    }

    public static void registerAll(Map<String, String> entries) {
        if (entries != null && !entries.isEmpty()) {
            ScriptLangRegistry.putAll(entries);
        }
    }

    public static String get(String key) {
        return ScriptLangRegistry.get(key);
    }

    public static boolean remove(String key) {
        return ScriptLangRegistry.remove(key);
    }

    public static int count() {
        return ScriptLangRegistry.size();
    }

    public static void clear() {
        ScriptLangRegistry.clear();
    }
}

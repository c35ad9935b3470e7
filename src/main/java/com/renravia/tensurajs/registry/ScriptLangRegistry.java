/*
 * Holds translation key to text pairs in one static map shared by all callers. put on an existing
 * key replaces its text but keeps its first position, and snapshot returns a read-only copy.
 */
package com.renravia.tensurajs.registry;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory registry of translation entries, keyed by translation key and
 * kept in insertion order.
 */
public final class ScriptLangRegistry {

    private static final Map<String, String> ENTRIES = new LinkedHashMap<>();

    private ScriptLangRegistry() {}

    public static void put(String key, String value) {
        ENTRIES.put(key, value);
    }

    public static void putAll(Map<String, String> map) {
        ENTRIES.putAll(map);
    }

    public static String get(String key) {
        return ENTRIES.get(key);
    }

    public static boolean remove(String key) {
        // Also returns false when the key exists but maps to null.
        return ENTRIES.remove(key) != null;
    }

    public static int size() {
        return ENTRIES.size();
    }

    public static void clear() {
        ENTRIES.clear();
    }

    public static Map<String, String> snapshot() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(ENTRIES));
    }
}

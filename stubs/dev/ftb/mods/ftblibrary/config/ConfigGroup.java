// Stand-in for FTB Library's ConfigGroup (outside code): the values a quest object offers its editor, in order.
package dev.ftb.mods.ftblibrary.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ConfigGroup {
    public final String id;
    private final List<ConfigValue<?>> values = new ArrayList<>();

    public ConfigGroup(String id) {
        this.id = id;
    }

    public <T, CV extends ConfigValue<T>> CV add(String id, CV type, T value, Consumer<T> setter, T defaultValue) {
        type.id = id;
        type.value = type.copy(value);
        type.defaultValue = type.copy(defaultValue);
        type.setter = setter;
        values.add(type);
        return type;
    }

    public ConfigValue<Boolean> addBool(String id, boolean value, Consumer<Boolean> setter, boolean defaultValue) {
        return add(id, new ConfigValue<>(), value, setter, defaultValue);
    }

    public ConfigValue<Integer> addInt(String id, int value, Consumer<Integer> setter, int defaultValue, int min, int max) {
        return add(id, new ConfigValue<>(), value, v -> setter.accept(Math.max(min, Math.min(max, v))), defaultValue);
    }

    public ConfigValue<Long> addLong(String id, long value, Consumer<Long> setter, long defaultValue, long min, long max) {
        return add(id, new ConfigValue<>(), value, v -> setter.accept(Math.max(min, Math.min(max, v))), defaultValue);
    }

    public ConfigValue<String> addString(String id, String value, Consumer<String> setter, String defaultValue) {
        return add(id, new ConfigValue<>(), value, setter, defaultValue);
    }

    public <E> ConfigValue<E> addEnum(String id, E value, Consumer<E> setter, NameMap<E> nameMap) {
        // Only the map's default is kept; FTB Library's EnumConfig keeps the whole name map.
        return add(id, new ConfigValue<>(), value, setter, nameMap.defaultValue);
    }

    /** A list value whose entries the type edits; an accepted list replaces the list's entries. */
    public <E> ConfigValue<List<E>> addList(String id, List<E> list, ConfigValue<E> type, E defaultValue) {
        // The type and defaultValue are ignored here; FTB Library's ListConfig edits entries
        // through the type.
        return add(id, new ConfigValue<>(), new ArrayList<>(list), v -> {
            list.clear();
            list.addAll(v);
        }, new ArrayList<>());
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }
}

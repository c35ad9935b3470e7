// Stand-in for FTB Library's NameMap (outside code): the choices of an enum-like config value, each with its id.
package dev.ftb.mods.ftblibrary.config;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public final class NameMap<E> {
    public final E defaultValue;
    public final List<E> values;
    private final Function<E, String> id;

    private NameMap(E defaultValue, List<E> values, Function<E, String> id) {
        this.defaultValue = defaultValue;
        this.values = values;
        this.id = id;
    }

    @SafeVarargs
    public static <T> Builder<T> of(T defaultValue, T... values) {
        return of(defaultValue, Arrays.asList(values));
    }

    public static <T> Builder<T> of(T defaultValue, List<T> values) {
        return new Builder<>(defaultValue, List.copyOf(values));
    }

    public String getName(E value) {
        return id.apply(value);
    }

    public static final class Builder<T> {
        private final T defaultValue;
        private final List<T> values;
        private Function<T, String> id = String::valueOf;

        private Builder(T defaultValue, List<T> values) {
            this.defaultValue = defaultValue;
            this.values = values;
        }

        public Builder<T> id(Function<T, String> id) {
            this.id = id;
            return this;
        }

        public NameMap<T> create() {
            return new NameMap<>(defaultValue, values, id);
        }
    }
}

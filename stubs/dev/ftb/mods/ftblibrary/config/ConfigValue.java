// Stand-in for FTB Library's ConfigValue (outside code): one entry of an editor's config group, with its id, value,
// default and the setter that takes an accepted value.
package dev.ftb.mods.ftblibrary.config;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.network.chat.Component;

import java.util.function.Consumer;

public class ConfigValue<T> {
    public String id = "";
    public T value;
    public T defaultValue;
    public Consumer<T> setter = v -> {
    };
    public String nameKey = "";

    public ConfigValue<T> setNameKey(String key) {
        nameKey = key;
        return this;
    }

    /** Gives the value, as edited, to the setter. */
    public void applyValue() {
        setter.accept(value);
    }

    public T copy(T v) {
        return v;
    }

    public Component getStringForGUI(T v) {
        return Component.m_237113_(String.valueOf(v));
    }

    /** Whether the editor lets this value be changed; the stand-in has no read-only values. */
    public boolean getCanEdit() {
        return true;
    }

    /** What a click in the editor does; a plain value has no picker of its own. */
    public void onClicked(MouseButton button, ConfigCallback callback) {
    }
}

// Stand-in for FTB Library's EditConfigScreen (outside code, client): a config group's values, each a button named by
// its name key (its id without one) beside its value. A click opens the value's own picker (onClicked), told which group
// the value is of; Accept gives each value to its setter and tells the callback.
package dev.ftb.mods.ftblibrary.config.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.config.ConfigCallback;
import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ConfigValue;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.network.chat.Component;

public class EditConfigScreen extends BaseScreen {
    private final ConfigGroup group;
    private final ConfigCallback callback;

    public EditConfigScreen(ConfigGroup group, ConfigCallback callback) {
        this.group = group;
        this.callback = callback;
    }

    @Override
    public Component getTitle() {
        return Component.m_237113_(group.id);
    }

    @Override
    public boolean onInit() {
        return setFullscreen();
    }

    @Override
    public void addWidgets() {
        group.getValues().forEach(value -> add(new ValueButton(value)));
        add(new SimpleTextButton(this, Component.m_237113_("Accept"), Color4I.EMPTY) {
            @Override
            public void onClicked(MouseButton button) {
                group.getValues().forEach(ConfigValue::applyValue);
                closeGui();
                callback.save(true);
            }
        });
        add(new SimpleTextButton(this, Component.m_237113_("Cancel"), Color4I.EMPTY) {
            @Override
            public void onClicked(MouseButton button) {
                closeGui();
                callback.save(false);
            }
        });
    }

    @Override
    public void alignWidgets() {
        for (int i = 0; i < widgets.size(); i++) {
            Widget widget = widgets.get(i);
            widget.setPosAndSize(8, 8 + i * 18, 200, 16);
        }
    }

    private class ValueButton extends Button {
        private final ConfigValue<?> value;

        ValueButton(ConfigValue<?> value) {
            super(EditConfigScreen.this, value.nameKey.isEmpty() ? Component.m_237113_(value.id) : Component.m_237115_(value.nameKey),
                    Color4I.EMPTY);
            this.value = value;
        }

        @Override
        public void onClicked(MouseButton button) {
            value.onClicked(button, new GroupCallback(group));
        }

        @Override
        public void draw(PoseStack pose, Theme theme, int x, int y, int w, int h) {
            drawBackground(pose, theme, x, y, w, h);
            theme.drawString(pose, title.getString() + ": " + shown(value), x + 4, y + (h - 8) / 2F, Color4I.WHITE, 0);
        }
    }

    private static <T> String shown(ConfigValue<T> value) {
        return value.getStringForGUI(value.value).getString();
    }

    /** Told when a value's picker is done; the screen shows the value anew as it opens again. */
    public static class GroupCallback implements ConfigCallback {
        /** The group the picked value is of. */
        public final ConfigGroup group;

        public GroupCallback(ConfigGroup group) {
            this.group = group;
        }

        @Override
        public void save(boolean accepted) {
        }
    }
}

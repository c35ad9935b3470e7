// Stand-in for FTB Library's SimpleButton (outside code, client): an icon button that runs its callback when clicked.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.network.chat.Component;

public class SimpleButton extends Button {
    @FunctionalInterface
    public interface Callback {
        void onClicked(SimpleButton widget, MouseButton button);
    }

    private final Callback callback;

    public SimpleButton(Panel panel, Component title, Icon icon, Callback callback) {
        super(panel, title, icon);
        this.callback = callback;
    }

    @Override
    public void onClicked(MouseButton button) {
        playClickSound();
        callback.onClicked(this, button);
    }
}

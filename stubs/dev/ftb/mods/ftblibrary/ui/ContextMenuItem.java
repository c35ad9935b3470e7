// Stand-in for FTB Library's ContextMenuItem (outside code, client): an entry of a right-click menu and what it runs.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;

import net.minecraft.network.chat.Component;

public class ContextMenuItem {
    public final Component title;
    public final Icon icon;
    public final Runnable callback;

    public ContextMenuItem(Component title, Icon icon, Runnable callback) {
        this.title = title;
        this.icon = icon;
        this.callback = callback;
    }
}

// Stand-in for FTB Library's WidgetLayout (outside code, client): places a panel's widgets and gives the height used.
package dev.ftb.mods.ftblibrary.ui;

public interface WidgetLayout {
    int align(Panel panel);
}

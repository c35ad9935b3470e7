// Stand-in for FTB Library's WidgetType (outside code, client): how a widget is drawn; a disabled one takes no click.
package dev.ftb.mods.ftblibrary.ui;

public enum WidgetType {
    NORMAL,
    DISABLED
}

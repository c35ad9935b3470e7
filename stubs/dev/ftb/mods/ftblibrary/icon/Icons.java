// Stand-in for FTB Library's Icons (outside code, client): its own icons.
package dev.ftb.mods.ftblibrary.icon;

public class Icons {
    public static final Icon ADD = Icon.getIcon("ftblibrary:icons/add");
    public static final Icon CLOSE = Icon.getIcon("ftblibrary:icons/close");
}

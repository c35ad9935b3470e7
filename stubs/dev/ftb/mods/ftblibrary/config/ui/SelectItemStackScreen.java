// Stand-in for FTB Library's SelectItemStackScreen (outside code, client): the item picker's search modes.
package dev.ftb.mods.ftblibrary.config.ui;

import java.util.ArrayList;
import java.util.List;

public class SelectItemStackScreen {
    public static final List<ItemSearchMode> modes = new ArrayList<>();
}

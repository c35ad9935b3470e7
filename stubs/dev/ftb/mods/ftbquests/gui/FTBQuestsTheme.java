// Stand-in for FTB Quests' FTBQuestsTheme (outside code, client): the theme of its screens.
package dev.ftb.mods.ftbquests.gui;

import dev.ftb.mods.ftblibrary.ui.Theme;

public class FTBQuestsTheme extends Theme {
    public static final FTBQuestsTheme INSTANCE = new FTBQuestsTheme();
}

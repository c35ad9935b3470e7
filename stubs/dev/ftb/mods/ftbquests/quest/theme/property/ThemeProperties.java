// Stand-in for FTB Quests' ThemeProperties (outside code, client): the theme's icons that the mod's menus use.
package dev.ftb.mods.ftbquests.quest.theme.property;

import dev.ftb.mods.ftblibrary.icon.Icon;

import java.util.function.Supplier;

public class ThemeProperties {
    public static final Supplier<Icon> ADD_ICON = () -> Icon.getIcon("ftbquests:textures/gui/add.png");
    public static final Supplier<Icon> DELETE_ICON = () -> Icon.getIcon("ftbquests:textures/gui/delete.png");
}

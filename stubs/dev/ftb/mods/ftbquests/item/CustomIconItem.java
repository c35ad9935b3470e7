// Stand-in for FTB Quests' CustomIconItem (outside code, client): the icon an icon-item stack shows.
package dev.ftb.mods.ftbquests.item;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;

import net.minecraft.world.item.ItemStack;

public class CustomIconItem {
    public static Icon getIcon(ItemStack stack) {
        return ItemIcon.getItemIcon(stack.m_41720_());
    }
}

// Stand-in for FTB Library's ItemIcon (outside code): the icon of an item.
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.world.item.Item;

public class ItemIcon extends Icon {
    public final Item item;

    private ItemIcon(Item item) {
        super(String.valueOf(item.getId()));
        this.item = item;
    }

    public static ItemIcon getItemIcon(Item item) {
        return new ItemIcon(item);
    }
}

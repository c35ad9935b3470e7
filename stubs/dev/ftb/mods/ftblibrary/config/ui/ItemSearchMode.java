// Stand-in for FTB Library's ItemSearchMode (outside code, client): one list of items the item picker can show.
package dev.ftb.mods.ftblibrary.config.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

import java.util.Collection;

public interface ItemSearchMode {
    Icon getIcon();

    MutableComponent getDisplayName();

    Collection<ItemStack> getAllItems();
}

// Stand-in for FTB Library's SelectItemStackScreen (outside code, client): the item picker's search modes, and a picker
// for one item stack value; accepting sets the picked stack and tells the callback.
package dev.ftb.mods.ftblibrary.config.ui;

import dev.ftb.mods.ftblibrary.config.ConfigCallback;
import dev.ftb.mods.ftblibrary.config.ItemStackConfig;

import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public class SelectItemStackScreen {
    public static final List<ItemSearchMode> modes = new ArrayList<>();

    private final ItemStackConfig config;
    private final ConfigCallback callback;
    private ItemStack current;

    public SelectItemStackScreen(ItemStackConfig config, ConfigCallback callback) {
        this.config = config;
        this.callback = callback;
        this.current = config.value;
    }

    public void doAccept() {
        config.setter.accept(current);
        callback.save(true);
    }
}

// Stand-in for FTB Library's ItemStackConfig (outside code): an editor value that holds an item stack, picked in the
// item picker.
package dev.ftb.mods.ftblibrary.config;

import dev.ftb.mods.ftblibrary.config.ui.SelectItemStackScreen;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ItemStackConfig extends ConfigValue<ItemStack> {
    @Override
    public Component getStringForGUI(ItemStack stack) {
        return stack.m_41619_() ? Component.m_237113_("none") : stack.getHoverName();
    }

    @Override
    public void onClicked(MouseButton button, ConfigCallback callback) {
        if (getCanEdit()) {
            new SelectItemStackScreen(this, callback).openGui();
        }
    }
}

// Stand-in for FTB Library's ItemStackConfig (outside code): an editor value that holds an item stack.
package dev.ftb.mods.ftblibrary.config;

import net.minecraft.world.item.ItemStack;

public class ItemStackConfig extends ConfigValue<ItemStack> {
}

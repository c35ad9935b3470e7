// Stand-in for Tensura's HealingPotionItem (outside code): only the constructor HealingPotionItemStackSizeMixin names.
package com.github.manasmods.tensura.item.food;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class HealingPotionItem extends Item {
    public HealingPotionItem(int value, float first, float second, float third) {
        super(new ResourceLocation("tensura", "healing_potion"), new Item.Properties().m_41487_(1));
    }
}

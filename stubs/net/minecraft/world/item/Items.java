// Stand-in for Minecraft's Items (host): the item kinds the project names.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Items {
    /** AIR */
    public static final Item f_41852_ = new Item(new ResourceLocation("minecraft", "air"));
    /** BOOK */
    public static final Item f_42517_ = new Item(new ResourceLocation("minecraft", "book"));
}

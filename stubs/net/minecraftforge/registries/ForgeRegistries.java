// Stand-in for Forge's ForgeRegistries (host): the game's registries the project reads.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class ForgeRegistries {
    /** Like Forge's item registry, an unknown id gives air. */
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(Items.f_41852_);

    static {
        ITEMS.register(Items.f_41852_.getId(), Items.f_41852_);
        // A few of the game's items, for /give.
        for (String id : new String[] {"diamond", "dirt", "book"}) {
            ResourceLocation name = new ResourceLocation("minecraft", id);
            ITEMS.register(name, new Item(name));
        }
    }
}

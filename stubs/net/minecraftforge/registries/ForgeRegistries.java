// Stand-in for Forge's ForgeRegistries (host): the game's registries the project reads.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import java.util.Arrays;
import java.util.stream.Collectors;

public class ForgeRegistries {
    /** Like Forge's item registry, an unknown id gives air. */
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(Items.f_41852_);
    /** An unknown id gives null. */
    public static final IForgeRegistry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPES = net.minecraft.world.entity.EntityType.registry();

    static {
        ITEMS.register(Items.f_41852_.getId(), Items.f_41852_);
        ITEMS.register(Items.f_42517_.getId(), Items.f_42517_);
        // A few of the game's items, for /give.
        item("diamond", "forge:gems", "forge:gems/diamond");
        item("dirt", "minecraft:dirt");
    }

    private static void item(String id, String... tags) {
        ResourceLocation name = new ResourceLocation("minecraft", id);
        ITEMS.register(name, new Item(name, Arrays.stream(tags).map(tag -> new TagKey<Item>(new ResourceLocation(tag))).collect(Collectors.toSet())));
    }
}

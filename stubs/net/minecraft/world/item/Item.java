// Stand-in for Minecraft's Item (host): an item kind, known by its id, and the tags it is in.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;

import java.util.Set;

public class Item {
    private final ResourceLocation id;
    private final Set<TagKey<Item>> tags;
    private final int maxStackSize;

    public Item(ResourceLocation id) {
        this(id, Set.of());
    }

    public Item(ResourceLocation id, Set<TagKey<Item>> tags) {
        this(id, tags, new Properties());
    }

    public Item(ResourceLocation id, Properties properties) {
        this(id, Set.of(), properties);
    }

    private Item(ResourceLocation id, Set<TagKey<Item>> tags, Properties properties) {
        this.id = id;
        this.tags = tags;
        this.maxStackSize = properties.maxStackSize;
    }

    /** What a player's use (right click) of the held stack does; a plain item does nothing. */
    public void use(ServerPlayer player, ItemStack stack) {
    }

    /** getMaxStackSize */
    public int m_41459_() {
        return maxStackSize;
    }

    public Set<TagKey<Item>> getTags() {
        return tags;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public String toString() {
        return id.m_135815_();
    }

    /** An item's settings, as Tensura's items build them. */
    public static class Properties {
        private int maxStackSize = 64;

        /** stacksTo */
        public Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}

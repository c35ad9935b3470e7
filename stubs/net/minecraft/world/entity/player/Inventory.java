// Stand-in for Minecraft's Inventory (host): a player's main slots, armour and offhand, saved with the player.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.List;

public class Inventory {
    /** player */
    public final Player f_35978_;
    /** items */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    /** armor */
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    /** offhand */
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    /** compartments */
    private final List<NonNullList<ItemStack>> f_35979_ = List.of(f_35974_, f_35975_, f_35976_);

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** getContainerSize */
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    /** getItem: slots count through the main slots, then armour, then offhand. */
    public ItemStack m_8020_(int slot) {
        for (NonNullList<ItemStack> list : f_35979_) {
            if (slot < list.size()) {
                return list.get(slot);
            }
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    /** setItem */
    public void m_6836_(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : f_35979_) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    /** add: onto main-slot stacks of the same untagged item up to its maximum stack size, then into the first free main
     * slot; false when some is left over. */
    public boolean m_36054_(ItemStack stack) {
        int max = stack.m_41720_().m_41459_();
        // Stacks with a tag never merge in this stub; the game merges stacks whose item and tag
        // both match.
        for (int slot = 0; slot < f_35974_.size() && !stack.m_41619_() && !stack.m_41782_(); slot++) {
            ItemStack held = f_35974_.get(slot);
            if (held.m_41720_() == stack.m_41720_() && !held.m_41782_() && held.m_41613_() < max) {
                int moved = Math.min(max - held.m_41613_(), stack.m_41613_());
                held.m_41764_(held.m_41613_() + moved);
                stack.m_41774_(moved);
            }
        }
        for (int slot = 0; slot < f_35974_.size() && !stack.m_41619_(); slot++) {
            if (f_35974_.get(slot).m_41619_()) {
                // The very stack passed in goes into the slot; the game puts a copy there and
                // empties the stack it was given.
                f_35974_.set(slot, stack);
                return true;
            }
        }
        return stack.m_41619_();
    }

    /** replaceWith */
    public void m_36006_(Inventory other) {
        for (int slot = 0; slot < m_6643_(); slot++) {
            m_6836_(slot, other.m_8020_(slot));
        }
    }

    /** dropAll: every stack falls into the world. */
    public void m_36071_() {
        for (List<ItemStack> list : f_35979_) {
            for (int slot = 0; slot < list.size(); slot++) {
                if (!list.get(slot).m_41619_()) {
                    f_35978_.m_36176_(list.get(slot), true);
                    list.set(slot, ItemStack.f_41583_);
                }
            }
        }
    }

    /** clearContent */
    public void m_6211_() {
        f_35979_.forEach(NonNullList::clear);
    }

    /** save: each stack with its slot, item id and count. */
    public ListTag m_36026_(ListTag list) {
        for (int slot = 0; slot < m_6643_(); slot++) {
            ItemStack stack = m_8020_(slot);
            if (!stack.m_41619_()) {
                CompoundTag tag = new CompoundTag();
                // Slots run straight through, 36 to 39 for armour and 40 for the offhand, and are
                // stored as an int; the game saves armour as 100 to 103 and the offhand as 150, in
                // a byte.
                tag.m_128405_("Slot", slot);
                tag.m_128359_("id", stack.m_41720_().getId().toString());
                tag.m_128405_("Count", stack.m_41613_());
                if (stack.m_41783_() != null) {
                    tag.m_128365_("tag", stack.m_41783_().m_6426_());
                }
                list.add(tag);
            }
        }
        return list;
    }

    /** load */
    public void m_36035_(ListTag list) {
        m_6211_();
        for (Tag entry : list) {
            CompoundTag tag = (CompoundTag) entry;
            ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(tag.m_128461_("id"))), tag.m_128451_("Count"));
            if (tag.m_128441_("tag")) {
                stack.m_41751_(tag.m_128469_("tag"));
            }
            m_6836_(tag.m_128451_("Slot"), stack);
        }
    }
}

// Stand-in for Minecraft's Inventory (host): a player's main slots, armour and offhand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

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

    /** add: into the first free main slot; false when there is none. */
    public boolean m_36054_(ItemStack stack) {
        for (int slot = 0; slot < f_35974_.size() && !stack.m_41619_(); slot++) {
            if (f_35974_.get(slot).m_41619_()) {
                f_35974_.set(slot, stack);
                return true;
            }
        }
        return false;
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
}

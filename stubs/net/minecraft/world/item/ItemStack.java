// Stand-in for Minecraft's ItemStack (host): an item, a count and an optional tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;

import java.util.stream.Stream;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == Items.f_41852_ || count <= 0;
    }

    /** getItem */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** getTags */
    public Stream<TagKey<Item>> m_204131_() {
        return m_41720_().getTags().stream();
    }

    /** getCount */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** setCount */
    public void m_41764_(int count) {
        this.count = count;
    }

    /** shrink */
    public void m_41774_(int amount) {
        count -= amount;
    }

    /** hasTag */
    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    /** getTag */
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    /** setHoverName: kept as the stack's display name */
    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41784_().m_128469_("display");
        // The name is kept as plain text; the game stores it as a JSON text component.
        display.m_128359_("Name", name.getString());
        tag.m_128365_("display", display);
        return this;
    }

    /** The name set on the stack (setHoverName), else the item's id. */
    public Component getHoverName() {
        // Without a set name the game falls back to the item's translated name, not its id.
        return tag != null && tag.m_128469_("display").m_128441_("Name")
                ? Component.m_237113_(tag.m_128469_("display").m_128461_("Name")) : Component.m_237113_(item.getId().toString());
    }

    /** setTag */
    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}

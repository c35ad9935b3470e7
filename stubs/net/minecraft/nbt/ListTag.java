// Stand-in for Minecraft's ListTag (host): a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        // No type check here, while Minecraft's set throws when the tag's type differs from the
        // list's.
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        if (type == TAG_END) {
            type = tag.m_7060_();
        } else if (type != tag.m_7060_()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
        }
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        // The element type stays set after the last element goes, while Minecraft resets it, so an
        // emptied list here still refuses other types.
        return list.remove(index);
    }

    /** getElementType */
    public byte m_7264_() {
        return type;
    }

    /** getCompound */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getInt */
    public int m_128763_(int index) {
        // Any number tag is read here, while Minecraft's getInt gives 0 unless the element is an
        // int tag, and getDouble gives 0 unless it is a double tag.
        return index >= 0 && index < size() && get(index) instanceof NumericTag n ? n.getAsNumber().intValue() : 0;
    }

    /** getDouble */
    public double m_128772_(int index) {
        return index >= 0 && index < size() && get(index) instanceof NumericTag n ? n.getAsNumber().doubleValue() : 0.0;
    }

    /** getString */
    public String m_128778_(int index) {
        if (index < 0 || index >= size()) {
            return "";
        }
        Tag tag = get(index);
        return tag instanceof StringTag ? tag.m_7916_() : tag.toString();
    }

    @Override
    public byte m_7060_() {
        return TAG_LIST;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.add(tag.m_6426_());
        }
        return copy;
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(type);
        output.writeInt(list.size());
        for (Tag tag : list) {
            tag.write(output);
        }
    }

    @Override
    public String toString() {
        return "[" + String.join(",", list.stream().map(Object::toString).toList()) + "]";
    }
}

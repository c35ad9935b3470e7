/*
 * Keeps every value in a single CompoundTag field: typed setters write under the caller's key, and
 * getters read back through the tag's own accessors. For strings, UUIDs, compounds and arrays, a
 * null argument takes the removal branch, so null is never stored. String and double arrays and
 * the de-duplicated lists are held as ListTags, with the element type named at read time. Race and
 * skill data sit one level down, in compounds under races and skills. Whole-store operations
 * reassign the field rather than editing the current compound.
 */
package com.renravia.tensurajs.capability;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

public class TensuraJSCapability implements ITensuraJSCapability {

    /**
     * Holds both caller keys and the fixed keys races, skills, ally_tree and player_stats; clear,
     * setRawData, copyFrom and deserializeNBT reassign it.
     */
    private CompoundTag data;

    public TensuraJSCapability() {
        this.data = new CompoundTag();
    }

    @Override
    public void setString(String key, String value) {
        // A null value takes the same call as removeKey and returns, so passing null deletes the
        // key instead of storing anything.
        if (value == null) {
            data.m_128473_(key);
            return;
        }
        data.m_128359_(key, value);
    }

    @Override
    public String getString(String key) {
        return data.m_128461_(key);
    }

    @Override
    public void setInt(String key, int value) {
        data.m_128405_(key, value);
    }

    @Override
    public int getInt(String key) {
        return data.m_128451_(key);
    }

    @Override
    public void setDouble(String key, double value) {
        data.m_128347_(key, value);
    }

    @Override
    public double getDouble(String key) {
        return data.m_128459_(key);
    }

    @Override
    public void setBoolean(String key, boolean value) {
        data.m_128379_(key, value);
    }

    @Override
    public boolean getBoolean(String key) {
        return data.m_128471_(key);
    }

    @Override
    public void setUUID(String key, UUID value) {
        if (value == null) {
            data.m_128473_(key);
            return;
        }
        data.m_128362_(key, value);
    }

    @Override
    public UUID getUUID(String key) {
        // Returns null when the presence check fails, so callers must handle a null UUID.
        if (!data.m_128403_(key)) {
            return null;
        }
        return data.m_128342_(key);
    }

    @Override
    public void setLong(String key, long value) {
        data.m_128356_(key, value);
    }

    @Override
    public long getLong(String key) {
        return data.m_128454_(key);
    }

    @Override
    public void setTag(String key, CompoundTag value) {
        if (value == null) {
            data.m_128473_(key);
            return;
        }
        data.m_128365_(key, value);
    }

    @Override
    public CompoundTag getTag(String key) {
        return data.m_128469_(key);
    }

    @Override
    public boolean hasTag(String key) {
        // Both checks must pass; a key that holds a string, number or list counts as having no
        // tag.
        return data.m_128441_(key) && data.m_128423_(key) instanceof CompoundTag;
    }

    @Override
    public void removeTag(String key) {
        data.m_128473_(key);
    }

    @Override
    public Set<String> getTagKeys() {
        // Keeps only entries whose stored value is a CompoundTag, which includes races, skills,
        // ally_tree and player_stats when present; the result is a newly collected set.
        return data.m_128431_().stream()
                .filter(key -> data.m_128423_(key) instanceof CompoundTag)
                .collect(Collectors.toSet());
    }

    @Override
    public void setStringArray(String key, String[] values) {
        if (values == null) {
            data.m_128473_(key);
            return;
        }
        ListTag listTag = new ListTag();
        // Order and duplicates are kept as given, unlike addToStringList; a null element is stored
        // as an empty string so the list keeps its length.
        for (String value : values) {
            listTag.add(StringTag.m_129297_(value != null ? value : ""));
        }
        data.m_128365_(key, listTag);
    }

    @Override
    public String[] getStringArray(String key) {
        // A missing key or a non-list value gives a new zero-length array rather than null.
        if (!data.m_128441_(key) || !(data.m_128423_(key) instanceof ListTag)) {
            return new String[0];
        }

        ListTag listTag = data.m_128437_(key, 8); // 8 = StringTag
        // The result is sized from the list, so a three-element list yields a three-element array.
        String[] result = new String[listTag.size()];
        for (int i = 0; i < listTag.size(); i++) {
            result[i] = listTag.m_128778_(i);
        }
        return result;
    }

    @Override
    public void setIntArray(String key, int[] values) {
        if (values == null) {
            data.m_128473_(key);
            return;
        }
        data.m_128385_(key, values);
    }

    @Override
    public int[] getIntArray(String key) {
        return data.m_128465_(key);
    }

    @Override
    public void setDoubleArray(String key, double[] values) {
        if (values == null) {
            data.m_128473_(key);
            return;
        }
        // Doubles are stored as a ListTag of DoubleTags, one per element, which getDoubleArray
        // reads back in the same order.
        ListTag listTag = new ListTag();
        for (double value : values) {
            listTag.add(DoubleTag.m_128500_(value));
        }
        data.m_128365_(key, listTag);
    }

    @Override
    public double[] getDoubleArray(String key) {
        if (!data.m_128441_(key) || !(data.m_128423_(key) instanceof ListTag)) {
            return new double[0];
        }

        ListTag listTag = data.m_128437_(key, 6); // 6 = DoubleTag
        double[] result = new double[listTag.size()];
        for (int i = 0; i < listTag.size(); i++) {
            result[i] = listTag.m_128772_(i);
        }
        return result;
    }

    @Override
    public void addToStringList(String key, String value) {
        if (value == null) return;

        ListTag listTag = data.m_128437_(key, 8); // 8 = StringTag
        // The contains check makes the list set-like: adding "a" twice leaves one "a". The list is
        // written back only when something was added.
        if (!listTag.contains(StringTag.m_129297_(value))) {
            listTag.add(StringTag.m_129297_(value));
            data.m_128365_(key, listTag);
        }
    }

    @Override
    public void removeFromStringList(String key, String value) {
        if (value == null) return;

        ListTag listTag = data.m_128437_(key, 8); // 8 = StringTag
        // Removes every matching element, so duplicates written through setStringArray all go in
        // one call.
        listTag.removeIf(element -> element.m_7916_().equals(value));
        data.m_128365_(key, listTag);
    }

    @Override
    public String[] getStringList(String key) {
        // String lists and string arrays share one storage form, so a list built by
        // addToStringList reads back through getStringArray and the reverse.
        return getStringArray(key); // Same implementation
    }

    @Override
    public void addToIntList(String key, int value) {
        ListTag listTag = data.m_128437_(key, 3); // 3 = IntTag
        // Same set-like rule as the string list: adding 5 to [5, 7] leaves [5, 7].
        if (!listTag.contains(IntTag.m_128679_(value))) {
            listTag.add(IntTag.m_128679_(value));
            data.m_128365_(key, listTag);
        }
    }

    @Override
    public void removeFromIntList(String key, int value) {
        ListTag listTag = data.m_128437_(key, 3); // 3 = IntTag
        listTag.removeIf(element -> ((IntTag) element).m_7047_() == value);
        data.m_128365_(key, listTag);
    }

    @Override
    public int[] getIntList(String key) {
        if (!data.m_128441_(key) || !(data.m_128423_(key) instanceof ListTag)) {
            return new int[0];
        }

        ListTag listTag = data.m_128437_(key, 3); // 3 = IntTag
        int[] result = new int[listTag.size()];
        for (int i = 0; i < listTag.size(); i++) {
            result[i] = listTag.m_128763_(i);
        }
        return result;
    }

    @Override
    public void setRaceData(String raceId, CompoundTag raceData) {
        // A null id is ignored, and getRaceData answers a null id with an empty compound.
        if (raceId == null) return;

        CompoundTag raceCompound = data.m_128469_("races");
        if (raceData == null) {
            raceCompound.m_128473_(raceId);
        } else {
            // A null raceData takes the other branch and deletes only that race's entry; the other
            // races stay.
            raceCompound.m_128365_(raceId, raceData);
        }
        // Writing the compound back under races keeps the change whether or not the fetched
        // compound was already part of data.
        data.m_128365_("races", raceCompound);
    }

    @Override
    public CompoundTag getRaceData(String raceId) {
        if (raceId == null) return new CompoundTag();

        CompoundTag raceCompound = data.m_128469_("races");
        return raceCompound.m_128469_(raceId);
    }

    @Override
    public void setSkillData(String skillId, CompoundTag skillData) {
        if (skillId == null) return;

        CompoundTag skillCompound = data.m_128469_("skills");
        if (skillData == null) {
            skillCompound.m_128473_(skillId);
        } else {
            skillCompound.m_128365_(skillId, skillData);
        }
        // Mirrors setRaceData, but under skills; a null skillData removes only that one skill
        // entry.
        data.m_128365_("skills", skillCompound);
    }

    @Override
    public CompoundTag getSkillData(String skillId) {
        if (skillId == null) return new CompoundTag();

        CompoundTag skillCompound = data.m_128469_("skills");
        return skillCompound.m_128469_(skillId);
    }

    @Override
    public void setAllyTreeData(CompoundTag allyData) {
        if (allyData == null) {
            data.m_128473_("ally_tree");
            return;
        }
        // ally_tree and player_stats are ordinary top-level keys, so setTag, removeTag or
        // removeKey on those names reach the same entries.
        data.m_128365_("ally_tree", allyData);
    }

    @Override
    public CompoundTag getAllyTreeData() {
        return data.m_128469_("ally_tree");
    }

    @Override
    public void setPlayerStats(CompoundTag stats) {
        if (stats == null) {
            data.m_128473_("player_stats");
            return;
        }
        data.m_128365_("player_stats", stats);
    }

    @Override
    public CompoundTag getPlayerStats() {
        return data.m_128469_("player_stats");
    }

    @Override
    public boolean hasKey(String key) {
        return data.m_128441_(key);
    }

    @Override
    public void removeKey(String key) {
        data.m_128473_(key);
    }

    @Override
    public Set<String> getAllKeys() {
        return data.m_128431_();
    }

    @Override
    public void clear() {
        // The field is replaced rather than emptied, so a key set obtained earlier from getAllKeys
        // still belongs to the old compound.
        data = new CompoundTag();
    }

    @Override
    public CompoundTag getRawData() {
        return data.m_6426_();
    }

    @Override
    public void setRawData(CompoundTag rawData) {
        // A null argument leaves an empty store instead of a null field.
        this.data = rawData != null ? rawData.m_6426_() : new CompoundTag();
    }

    @Override
    public void copyFrom(ITensuraJSCapability other) {
        if (other != null) {
            // A null other leaves this store unchanged.
            this.data = other.getRawData().m_6426_();
        }
    }

    @Override
    public void mergeFrom(ITensuraJSCapability other) {
        if (other != null) {
            CompoundTag otherData = other.getRawData();
            // The merge runs per top-level key: if both stores hold races, the other's races
            // compound replaces this one as a whole rather than being combined entry by entry.
            for (String key : otherData.m_128431_()) {
                this.data.m_128365_(key, otherData.m_128423_(key).m_6426_());
            }
        }
    }

    @Override
    public int getDataSize() {
        // Counts the bytes of the text form in the platform's default charset, not the saved
        // binary size; 20 ASCII characters count as 20, and non-ASCII characters may count as
        // more.
        return data.toString().getBytes().length;
    }

    @Override
    public boolean isEmpty() {
        return data.m_128456_();
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.m_6426_();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // A null tag resets the store to empty, matching setRawData.
        this.data = nbt != null ? nbt.m_6426_() : new CompoundTag();
    }
}

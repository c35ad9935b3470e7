// Stand-in for FTB Library's Tristate (outside code): true, false or the default of whatever holds it.
package dev.ftb.mods.ftblibrary.config;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public enum Tristate {
    FALSE("false"),
    TRUE("true"),
    DEFAULT("default");

    public static final NameMap<Tristate> NAME_MAP = NameMap.of(DEFAULT, values()).id(t -> t.name).create();

    private final String name;

    Tristate(String name) {
        this.name = name;
    }

    /** The set value, or the given default for DEFAULT. */
    public boolean get(boolean defaultValue) {
        return this == DEFAULT ? defaultValue : this == TRUE;
    }

    /** DEFAULT is stored as no entry at all. */
    public void write(CompoundTag nbt, String key) {
        if (this == DEFAULT) {
            nbt.m_128473_(key);
        } else {
            nbt.m_128379_(key, this == TRUE);
        }
    }

    public static Tristate read(CompoundTag nbt, String key) {
        return nbt.m_128441_(key) ? nbt.m_128471_(key) ? TRUE : FALSE : DEFAULT;
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.m_130068_(this);
    }

    public static Tristate read(FriendlyByteBuf buffer) {
        return buffer.m_130066_(Tristate.class);
    }
}

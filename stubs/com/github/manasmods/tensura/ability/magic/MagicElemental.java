// Stand-in for Tensura's MagicElemental (outside code): the seven elements, by id 0 to 6.
package com.github.manasmods.tensura.ability.magic;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import java.util.Locale;

public enum MagicElemental {
    DARKNESS, EARTH, FIRE, LIGHT, SPACE, WATER, WIND;

    /** Null for an id outside 0 to 6. */
    public static MagicElemental byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : null;
    }

    public MutableComponent getName() {
        return Component.m_237115_("tensura.elemental." + name().toLowerCase(Locale.ROOT));
    }
}

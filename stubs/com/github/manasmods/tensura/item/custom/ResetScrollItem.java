// Stand-in for Tensura's ResetScrollItem (outside code): only what the ResetScrollItem mixins name; no scroll is used here.
package com.github.manasmods.tensura.item.custom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

public class ResetScrollItem extends Item {
    public enum ResetType { CHARACTER, RACE, SKILL }

    public ResetScrollItem(ResetType type) {
        super(new ResourceLocation("tensura", "reset_scroll_" + type.name().toLowerCase()), new Item.Properties().m_41487_(1));
    }

    public static void resetEverything(ServerPlayer player) {
    }

    public static void resetRace(ServerPlayer player) {
    }

    public static void resetSkill(ServerPlayer player, boolean unique) {
    }
}

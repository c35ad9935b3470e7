// Stand-in for Tensura's ResetScrollItem (outside code): a scroll of one reset type, used up when a player uses it. A race
// reset takes the player's race away, a skill reset makes them forget their skills, and a character reset does both and
// counts one reset more.
package com.github.manasmods.tensura.item.custom;

import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import java.util.List;

public class ResetScrollItem extends Item {
    public enum ResetType { CHARACTER, RACE, SKILL }

    private final ResetType type;

    public ResetScrollItem(ResetType type) {
        super(new ResourceLocation("tensura", "reset_scroll_" + type.name().toLowerCase()), new Item.Properties().m_41487_(1));
        this.type = type;
    }

    @Override
    public void use(ServerPlayer player, ItemStack stack) {
        switch (type) {
            case CHARACTER -> resetEverything(player);
            case RACE -> resetRace(player);
            case SKILL -> resetSkill(player, false);
        }
        stack.m_41774_(1);
    }

    public static void resetEverything(ServerPlayer player) {
        clearRace(player);
        forgetSkills(player);
        TensuraPlayerCapability.getFrom(player).ifPresent(cap ->
                cap.setResetCounter(TensuraPlayerCapability.getResetCounter(player) + 1));
        TensuraPlayerCapability.sync(player);
    }

    public static void resetRace(ServerPlayer player) {
        clearRace(player);
    }

    /** The stand-in's skills are all forgotten, unique ones too. */
    public static void resetSkill(ServerPlayer player, boolean unique) {
        forgetSkills(player);
    }

    private static void clearRace(ServerPlayer player) {
        TensuraPlayerCapability.getFrom(player).ifPresent(cap -> cap.setRace(player, null, false));
        TensuraPlayerCapability.sync(player);
    }

    private static void forgetSkills(ServerPlayer player) {
        SkillStorage skills = SkillAPI.getSkillsFrom(player);
        for (ManasSkillInstance instance : List.copyOf(skills.getLearnedSkills())) {
            skills.forgetSkill(instance.getSkill());
        }
    }
}

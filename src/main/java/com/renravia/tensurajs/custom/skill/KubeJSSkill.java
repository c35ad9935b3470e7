/*
 * Turns one script-supplied KubeJSSkillConfig into a working skill, reading the mastery cap, mode
 * count, toggle and tick flags, acquisition rules and icon source from it. Acquisition needs
 * enough new EP, an optional base-EP floor, every required skill learned and every
 * mastery-required skill mastered. On the client, a synced icon hint keyed by the skill's registry
 * name can replace the configured icon source. Mode scrolling wraps around the configured count,
 * and when the mode really changes it posts a script event and passes that same event to the
 * skill's mode change handler.
 */
package com.renravia.tensurajs.custom.skill;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.events.TensuraJSEvents;
import com.renravia.tensurajs.events.skill.SkillModeChangeEventJS;
import com.renravia.tensurajs.sync.SyncedSkillIconHints;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import obf.CustomSkill;
import obf.EntityWrapper;
import obf.ScriptHandlers;

import org.jetbrains.annotations.Nullable;

public final class KubeJSSkill extends CustomSkill {

    private final KubeJSSkillConfig config;

    public KubeJSSkill(KubeJSSkillConfig config) {
        super(config.skillType(), config.obtainingEpCost());
        this.config = config;
    }

    @Override
    public int getMaxMastery() {
        return this.config.maxMastery();
    }

    @Override
    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        // Checks return false at the first failure; a minGainedEp of zero or less turns off the
        // base-EP floor.
        if (newEP < this.config.obtainingEpCost()) return false;
        if (this.config.minGainedEp() > 0 && TensuraPlayerCapability.getBaseEP(entity) < this.config.minGainedEp()) {
            return false;
        }

        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        // An id that is not in the skill registry fails the check in the same way as a skill the
        // player has not learned.
        for (ResourceLocation id : this.config.requiredSkills()) {
            ManasSkill s = SkillAPI.getSkillRegistry().getValue(id);
            if (s == null || storage.getSkill(s).isEmpty()) return false;
        }

        List<ResourceLocation> mastered = this.config.requiredMasteredSkills();
        if (!mastered.isEmpty()) {
            for (ResourceLocation id : mastered) {
                ManasSkill s = SkillAPI.getSkillRegistry().getValue(id);
                if (s == null) return false;
                Optional<ManasSkillInstance> opt = storage.getSkill(s);
                // Both conditions must hold: the player must have the skill, and its instance must
                // report mastery for this player.
                if (opt.isEmpty() || !opt.get().isMastered(entity)) return false;
            }
        }
        return true;
    }

    @Nullable
    @Override
    public ResourceLocation getSkillIcon() {
        ResourceLocation copy = this.config.iconCopyFrom();
        // Only on the client, a synced hint for this skill's registry name overrides the locally
        // configured iconCopyFrom.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ResourceLocation id = getRegistryName();
            if (id != null) {
                ResourceLocation hint = SyncedSkillIconHints.iconCopyFor(id);
                if (hint != null) {
                    copy = hint;
                }
            }
        }
        // Borrows another registered skill's icon; if that skill is missing or has no icon, a
        // debug line is logged and the superclass icon is used instead.
        if (copy != null) {
            ManasSkill src = SkillAPI.getSkillRegistry().getValue(copy);
            if (src != null) {
                ResourceLocation icon = src.getSkillIcon();
                if (icon != null) return icon;
            }
            TensuraJS.LOGGER.debug("iconCopyFrom skill not found or has no icon: {}", copy);
        }
        return super.getSkillIcon();
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return this.config.modeCount();
    }

    /** The mode the skill scrolls to; a change is posted to scripts and handed to the skill's mode change handler. */
    @Override
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Wraps in both directions: with a count of 3, forward from 2 gives 0 and reverse from 0
        // gives 2, while a count of 1 stays at 0.
        int count = this.config.modeCount();
        int next;
        if (count <= 1) next = 0;
        else if (reverse) next = mode <= 0 ? count - 1 : mode - 1;
        else next = mode >= count - 1 ? 0 : mode + 1;
        // Fires only on a real change and only when the skill has a registry name; the old and new
        // names come from getModeName.
        if (next != mode && getRegistryName() != null) {
            SkillModeChangeEventJS event = new SkillModeChangeEventJS(new EntityWrapper(entity), getRegistryName().toString(),
                    getModeName(instance, mode).getString(), getModeName(instance, next).getString());
            TensuraJSEvents.SKILL_MODE_CHANGE.post(event);
            ScriptHandlers.callSkillModeChangeHandler(getRegistryName().toString(), event);
        }
        return next;
    }

    @Override
    public boolean canScroll(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return this.config.modeCount() > 1;
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return this.config.toggleable();
    }

    /**
     * Ticking follows the toggle flag, so a skill that is not toggleable reports that it cannot
     * tick.
     */
    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return this.config.toggleable();
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        // Names are 1-based, so mode 0 displays as "Mode 1".
        return Component.literal("Mode " + (mode + 1));
    }
}

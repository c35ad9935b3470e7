/*
 * Grants a Tensura skill from a raw reward tag rather than from a reward object, reading skill_id
 * and max_mastery directly. It normalises the id, looks up the skill and builds an instance with
 * optional max mastery and the NoMagiculeCost flag. It then has the player's skill storage learn
 * that instance. Around the learn call it adjusts the player's magicule. If the skill has a
 * positive obtaining EP cost and the player holds less than that, magicule is raised to the cost
 * for the call and restored afterwards. Otherwise a successful learn is followed by adding the
 * cost back.
 */
package com.renravia.tensurajs.ftbquests.reward;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.tensura.ability.TensuraSkill;
import com.github.manasmods.tensura.ability.TensuraSkillInstance;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.renravia.tensurajs.TensuraJS;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class SkillRewardHandler {
    public static void handle(ServerPlayer player, boolean notify, CompoundTag data) {
        if (player != null && data != null) {
            // The id is normalised in three ways: an empty value becomes tensura:common_skill, a
            // bare path such as some_skill gets the tensura namespace, and anything that fails to
            // parse is logged and replaced by the same default.
            String skillIdStr = data.m_128461_("skill_id");
            ResourceLocation skillId;
            try {
                if (skillIdStr.isEmpty()) {
                    skillId = new ResourceLocation("tensura", "common_skill");
                } else if (skillIdStr.indexOf(':') == -1) {
                    skillId = new ResourceLocation("tensura", skillIdStr);
                } else {
                    skillId = new ResourceLocation(skillIdStr);
                }
            } catch (Exception e) {
                TensuraJS.LOGGER.error("SkillRewardHandler: Failed to parse skill_id '{}' as ResourceLocation, using default", skillIdStr, e);
                skillId = new ResourceLocation("tensura", "common_skill");
            }

            boolean maxMastery = data.m_128471_("max_mastery");
            ManasSkill skill = SkillAPI.getSkillRegistry().getValue(skillId);
            if (skill == null) {
                TensuraJS.LOGGER.warn("SkillRewardHandler: Skill '{}' not found in registry", skillId);
            } else {
                SkillStorage skillStorage = SkillAPI.getSkillsFrom(player);
                ManasSkillInstance instance = new TensuraSkillInstance(skill);
                if (maxMastery) {
                    instance.setMastery(skill.getMaxMastery());
                }

                instance.getOrCreateTag().m_128379_("NoMagiculeCost", true);
                // Single-element arrays let the capability lambdas write values back, because a
                // local captured by a lambda must be effectively final.
                double[] oldMagicule = new double[]{0.0};
                double obtainingEpCost = skill instanceof TensuraSkill ? ((TensuraSkill)skill).getObtainingEpCost() : 0.0;
                // Set only when magicule had to be raised to cover the cost
                boolean[] adjustedMagicule = new boolean[]{false};
                // Skills that are not TensuraSkill, or that have no obtaining cost, skip all
                // magicule handling and are learned as they are.
                if (obtainingEpCost > 0.0) {
                    TensuraPlayerCapability.getFrom(player).ifPresent((iTensuraPlayerCapability) -> {
                        oldMagicule[0] = iTensuraPlayerCapability.getMagicule();
                    });
                    TensuraPlayerCapability.getFrom(player).ifPresent((iTensuraPlayerCapability) -> {
                        // With a cost of 500 and 100 magicule, the value is raised to exactly 500
                        // and synced before learning. With 800 magicule it is left alone.
                        if (iTensuraPlayerCapability.getMagicule() < obtainingEpCost) {
                            iTensuraPlayerCapability.setMagicule(obtainingEpCost);
                            TensuraPlayerCapability.sync(player);
                            adjustedMagicule[0] = true;
                        }

                    });
                }
                boolean success = skillStorage.learnSkill(instance);
                // After a raise, the saved value is restored whether or not learning succeeds (500
                // back to 100) and the method returns, so the add-back below is skipped.
                if (adjustedMagicule[0]) {
                    double finalOldMagicule = oldMagicule[0];
                    TensuraPlayerCapability.getFrom(player).ifPresent((iTensuraPlayerCapability) -> {
                        iTensuraPlayerCapability.setMagicule(finalOldMagicule);
                        TensuraPlayerCapability.sync(player);
                    });
                    return;
                }
                // This branch runs only when no raise happened. It adds the cost onto whatever
                // magicule remains after learning, so for a cost of 500, 300 left becomes 800.
                if (success && obtainingEpCost > 0.0) {
                    TensuraPlayerCapability.getFrom(player).ifPresent((iTensuraPlayerCapability) -> {
                        iTensuraPlayerCapability.setMagicule(iTensuraPlayerCapability.getMagicule() + obtainingEpCost);
                        TensuraPlayerCapability.sync(player);
                    });
                }

            }
        }
    }
}

/*
 * Runs the SkillTask rules for a CustomTask whose settings come from a config tag: skill_id,
 * amount (1 when absent), consume and max_mastery. Its private hasSkill makes the same checks as
 * SkillTask's, without the namespace prefixing or the logging. Each call adds one progress step
 * while the skill qualifies. When consume resolves to true, it revokes the skill once progress
 * reaches amount. When consume resolves to false and the skill is missing, it resets progress to
 * 0.
 */
package com.renravia.tensurajs.ftbquests.task;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.renravia.tensurajs.bindings.TensuraSkillsBinding;

import dev.ftb.mods.ftblibrary.config.Tristate;
import dev.ftb.mods.ftbquests.quest.task.CustomTask;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class SkillTaskHandler {
    
    public static void handle(CustomTask.Data data, ServerPlayer player, CompoundTag config) {
        // A null player or config leaves progress untouched.
        if (player == null || config == null) return;
        
        // The id is used unchanged for both the binding check and revokeSkill, so skill_id has to
        // hold a full namespaced id.
        ResourceLocation skillId = new ResourceLocation(config.m_128461_("skill_id"));
        long amount = config.m_128441_("amount") ? config.m_128454_("amount") : 1L;
        Tristate consume = Tristate.read(config, "consume");
        boolean maxMastery = config.m_128471_("max_mastery");
        
        if (hasSkill(player, skillId, maxMastery)) {
            long currentProgress = data.getProgress();
            if (currentProgress < amount) {
                data.setProgress(currentProgress + 1);
            }
            
            if (consume.get(data.task.quest.chapter.file.defaultTeamConsumeItems)) {
                // Completion here is judged by progress reaching amount rather than by the task's
                // completed state; with amount 1, one qualifying call revokes the skill.
                if (data.getProgress() >= amount) {
                    TensuraSkillsBinding.revokeSkill(player, skillId.toString());
                    if (amount > 1) {
                        // With amount above 1, the counter restarts from 0 after each revoke.
                        data.setProgress(0);
                    }
                }
            }
        } else {
            if (consume.get(data.task.quest.chapter.file.defaultTeamConsumeItems)) {
                // A consuming task keeps its partial progress while the skill is absent.
                return;
            } else {
                if (data.getProgress() > 0) {
                    data.setProgress(0);
                }
            }
        }
    }
    
    private static boolean hasSkill(ServerPlayer player, ResourceLocation skillIdRes, boolean maxMastery) {
        if (player == null || skillIdRes == null) return false;
        
        if (!TensuraSkillsBinding.hasSkill(player, skillIdRes.toString())) {
            return false;
        }
        
        ManasSkill skill = SkillAPI.getSkillRegistry().getValue(skillIdRes);
        if (skill == null) return false;
        
        Optional<ManasSkillInstance> instance = SkillAPI.getSkillsFrom(player).getSkill(skill);
        if (instance.isEmpty()) return false;
        
        // A skill with a remove timer (-1 means no timer) does not count
        if (instance.get().getRemoveTime() != -1) return false;
        
        if (maxMastery) {
            if (instance.get().getMastery() < skill.getMaxMastery()) {
                return false;
            }
        }
        
        return true;
    }
}

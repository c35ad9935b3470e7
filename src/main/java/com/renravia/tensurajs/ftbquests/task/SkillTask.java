/*
 * Defines an FTB Quests task that advances while the player holds a given skill, checked through
 * TensuraSkillsBinding and the ManasCore SkillAPI. A held skill counts only when it has no remove
 * timer and, if maxMastery is set, when its mastery has reached the skill's maximum. Each submit
 * that finds the skill adds one progress step, up to amount. When consume resolves to true, the
 * skill is revoked once the task completes, and for amount above 1 progress is then set back to 0.
 * When consume resolves to false, losing the skill wipes progress. Only non-consuming tasks are
 * submitted automatically on player ticks.
 */
package com.renravia.tensurajs.ftbquests.task;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.bindings.TensuraSkillsBinding;
import com.renravia.tensurajs.ftbquests.FTBQuestsIntegration;
import com.renravia.tensurajs.ftbquests.client.ValidSkillsScreen;
import com.renravia.tensurajs.ftbquests.config.SkillConfig;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.Tristate;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftbquests.net.SubmitTaskMessage;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class SkillTask extends Task {

    /**
     * Default target skill, also used as the default value in the config editor.
     */
    public ResourceLocation skillId = new ResourceLocation("tensura", "common_skill");
    /**
     * Number of qualifying submits needed; the config editor keeps it at 1 or more.
     */
    public long amount = 1L;
    /**
     * DEFAULT defers to the quest file's defaultTeamConsumeItems setting; see consumesSkill.
     */
    public Tristate consume = Tristate.DEFAULT;
    public boolean maxMastery = false; // If true, requires skill to be at max mastery (mastery >= the skill's max mastery)

    private static final String MARKER = "xy";
    
    public SkillTask(Quest quest) {
        super(quest);
    }
    
    @Override
    public TaskType getType() {
        return FTBQuestsIntegration.SKILL_TASK;
    }
    
    @Override
    public long getMaxProgress() {
        return amount;
    }
    
    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128359_("skill_id", skillId.toString());
        // An amount of 1 is not written, and readData restores 1 when the key is absent, so these
        // two paths must agree.
        if (amount > 1) {
            nbt.m_128356_("amount", amount);
        }
        consume.write(nbt, "consume");
        // max_mastery is stored only when it is true.
        if (maxMastery) {
            nbt.m_128379_("max_mastery", true);
        }
    }
    
    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        skillId = new ResourceLocation(nbt.m_128461_("skill_id"));
        amount = nbt.m_128441_("amount") ? nbt.m_128454_("amount") : 1L;
        consume = Tristate.read(nbt, "consume");
        maxMastery = nbt.m_128471_("max_mastery");
    }
    
    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        // Field order must match readNetData exactly: id, amount, consume, maxMastery.
        buffer.m_130085_(skillId);
        buffer.writeLong(amount);
        consume.write(buffer);
        buffer.writeBoolean(maxMastery);
    }
    
    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        skillId = buffer.m_130281_();
        amount = buffer.readLong();
        consume = Tristate.read(buffer);
        maxMastery = buffer.readBoolean();
    }
    
    @OnlyIn(Dist.CLIENT)
    @Override
    public void getConfig(ConfigGroup config) {
        super.getConfig(config);
        ResourceLocation commonSkill = new ResourceLocation("tensura", "common_skill");
        config.add("skill_id", new SkillConfig(), skillId, v -> skillId = v, commonSkill).setNameKey("tensurajs.task.skill.skill_id");
        config.addLong("amount", amount, v -> amount = v, 1L, 1L, Long.MAX_VALUE)
            .setNameKey("tensurajs.task.skill.amount");
        config.addEnum("consume", consume, v -> consume = v, Tristate.NAME_MAP)
            .setNameKey("tensurajs.task.skill.consume");
        config.addBool("max_mastery", maxMastery, v -> maxMastery = v, false)
            .setNameKey("tensurajs.task.skill.max_mastery");
    }
    
    public boolean consumesSkill() {
        // TRUE or FALSE is used as is; DEFAULT takes the file-wide defaultTeamConsumeItems value.
        return consume.get(quest.chapter.file.defaultTeamConsumeItems);
    }
    
    @Override
    public boolean isTaskScreenOnly() {
        return false;
    }
    
    /**
     * 20 is the tick interval between automatic submits, and 0 turns auto-submit off, so a
     * consuming task only advances when submitted explicitly.
     */
    @Override
    public int autoSubmitOnPlayerTick() {
        // Only auto-check if we're not consuming the skill
        return consumesSkill() ? 0 : 20;
    }
    
    @Override
    public boolean checkOnLogin() {
        return false;
    }
    
    /**
     * Checks run in order: the binding lookup by id string, the registry lookup, the player's
     * skill instance, the remove timer, then the optional mastery check. The first step that fails
     * returns false.
     */
    private boolean hasSkill(ServerPlayer player) {
        if (player == null || skillId == null) {
            TensuraJS.LOGGER.warn("SkillTask.hasSkill: player or skillId is null");
            return false;
        }
        
        String skillIdStr = skillId.toString();
        
        // Ensure we have the full ID with namespace
        if (skillIdStr.indexOf(':') == -1) {
            // The prefix only changes the string passed to the binding; the registry lookup below
            // still uses skillId unchanged.
            TensuraJS.LOGGER.warn("SkillTask.hasSkill: skillId '{}' is missing colon, assuming tensura namespace", skillIdStr);
            skillIdStr = "tensura:" + skillIdStr;
        }
        
        // Check using existing bindings
        if (!TensuraSkillsBinding.hasSkill(player, skillIdStr)) {
            return false;
        }
        
        ManasSkill skill = SkillAPI.getSkillRegistry().getValue(skillId);
        if (skill == null) {
            TensuraJS.LOGGER.debug("SkillTask.hasSkill: Skill '{}' not found in registry", skillId);
            return false;
        }
        
        Optional<ManasSkillInstance> instance = SkillAPI.getSkillsFrom(player).getSkill(skill);
        if (instance.isEmpty()) {
            return false;
        }
        
        ManasSkillInstance si = instance.get();
        // A skill with a remove timer (-1 means no timer) does not count
        int removeTime = si.getRemoveTime();
        // For example, a skill with a remove time of 200 fails here even at full mastery.
        if (removeTime != -1) {
            TensuraJS.LOGGER.debug("SkillTask: Skill {} has remove timer {} (not -1), task will not work", skillId, removeTime);
            return false;
        }
        
        // Check mastery if required
        if (maxMastery) {
            long mastery = si.getMastery();
            long maxMast = skill.getMaxMastery();
            
            // Reaching the maximum exactly passes: with a maximum of 100, a mastery of 100 passes
            // and 99 fails.
            if (mastery < maxMast) {
                return false;
            }
        }
        
        return true;
    }
    
    @Override
    public void submitTask(TeamData teamData, ServerPlayer player, ItemStack craftedItem) {
        if (teamData.isCompleted(this)) {
            return;
        }
        
        // The player must be non-null because its name is read for the log; hasSkill is evaluated
        // here and again below, so its log lines can appear twice per submit.
        TensuraJS.LOGGER.debug("SkillTask.submitTask: task={}, player={}, hasSkill={}, amount={}, currentProgress={}", 
            id, player.m_7755_().getString(), hasSkill(player), amount, teamData.getProgress(this));
        
        if (hasSkill(player)) {
            long currentProgress = teamData.getProgress(this);
            // Progress rises one step per submit that sees the skill and stops at amount. With
            // amount 3 and auto-submit every 20 ticks, the third qualifying check completes the
            // task.
            if (currentProgress < amount) {
                // Increment progress by 1
                teamData.setProgress(this, currentProgress + 1);
                TensuraJS.LOGGER.debug("SkillTask: Incremented progress from {} to {}", currentProgress, currentProgress + 1);
            }
            
            // If consuming and progress is complete
            if (consumesSkill() && teamData.isCompleted(this)) {
                TensuraJS.LOGGER.debug("SkillTask: Task completed, consuming skill {}", skillId);
                // Revoke the skill
                String skillIdStr = skillId.toString();
                // Ensure full ID with namespace
                if (skillIdStr.indexOf(':') == -1) {
                    skillIdStr = "tensura:" + skillIdStr;
                }
                // The skill is revoked only after the task is completed, so the step that finished
                // the task is recorded before the skill is removed.
                TensuraSkillsBinding.revokeSkill(player, skillIdStr);
                
                // If we consumed it and it's a recurring task (amount > 1), reset progress
                if (amount > 1) {
                    // With amount above 1, the stored progress restarts at 0 after each revoke.
                    teamData.setProgress(this, 0L);
                    TensuraJS.LOGGER.debug("SkillTask: Reset progress to 0 after consumption (amount > 1)");
                }
            }
        } else {
            // Player doesn't have the skill: when not consuming, progress is lost
            if (!consumesSkill()) {
               // A consuming task keeps its partial count while the skill is missing; only a
               // non-consuming task loses it.
               if (teamData.getProgress(this) > 0) {
                   TensuraJS.LOGGER.debug("SkillTask: Player lost skill, resetting progress from {} to 0", teamData.getProgress(this));
                   teamData.setProgress(this, 0L);
               }
            }
        }
    }
    
    @OnlyIn(Dist.CLIENT)
    @Override
    public void onButtonClicked(Button button, boolean alt) {
        button.playClickSound();
        // validSkills holds at most the configured skill, so an id missing from the registry
        // leaves it empty and the click does nothing more.
        List<ManasSkill> validSkills = new ArrayList<>();
        ManasSkill skill = SkillAPI.getSkillRegistry().getValue(skillId);
        if (skill != null) validSkills.add(skill);
        
        if (validSkills.isEmpty()) return;
        
        // If consuming and Alt is down, open selection
        if (consumesSkill() && alt) {
             // Alt-clicking a consuming task opens a ValidSkillsScreen instead of submitting
             // directly.
             new ValidSkillsScreen(this, validSkills, alt).openGui();
        } else {
             // Submit directly
             try {
                 // sendToServer is looked up and invoked by reflection at runtime; any exception
                 // is only logged and nothing is submitted.
                 SubmitTaskMessage.class.getMethod("sendToServer").invoke(new SubmitTaskMessage(id));
             } catch (Exception e) {
                 TensuraJS.LOGGER.error("Failed to send SubmitTaskMessage", e);
             }
        }
    }
    
    @OnlyIn(Dist.CLIENT)
    @Override
    public Component getAltTitle() {
        ManasSkill skill = SkillAPI.getSkillRegistry().getValue(skillId);
        // Falls back to the raw id string when the skill is not registered; with amount 3 the
        // title reads "3x " followed by the name.
        String name = skill != null ? skill.getName().getString() : skillId.toString();
        
        if (amount > 1) {
            return Component.m_237113_(amount + "x " + name);
        }
        return Component.m_237113_(name);
    }
}

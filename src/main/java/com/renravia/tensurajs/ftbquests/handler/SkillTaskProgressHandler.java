/*
 * Resets FTB Quests progress when a player loses a skill. onRemoveSkill listens on the Forge bus
 * and passes server-side players on to onSkillRevoke, which can also be called directly. That
 * method finds the player's team data in the server quest file and walks every SkillTask. Progress
 * is cleared only where a task targets the removed skill and does not consume it.
 */
package com.renravia.tensurajs.ftbquests.handler;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.event.RemoveSkillEvent;
import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.ftbquests.task.SkillTask;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles resetting SkillTask progress when a consumeSkill=false skill is revoked
 */
@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SkillTaskProgressHandler {

    /**
     * A player forgetting a skill, however it happens, revokes it for the quests.
     */
    @SubscribeEvent
    public static void onRemoveSkill(RemoveSkillEvent event) {
        // Entities that are not ServerPlayer, including client-side players, are ignored here.
        if (event.getEntity() instanceof ServerPlayer player) {
            onSkillRevoke(player, event.getSkillInstance().getSkill());
        }
    }

    /**
     * Handle skill revoke event
     */
    public static void onSkillRevoke(ServerPlayer player, ManasSkill skill) {
        // With a null player or skill there is nothing to match, so it returns before touching
        // quest data.
        if (player == null || skill == null) return;

        // Any exception from the quest lookup is logged and swallowed, so a failure here never
        // escapes into the skill-removal event.
        try {
            ServerQuestFile file = ServerQuestFile.INSTANCE;
            // Before a server quest file is loaded there is no progress to reset.
            if (file == null) return;

            TeamData data = file.getData(player);
            // Locked team data is left as it is.
            if (data == null || data.isLocked()) return;

            ResourceLocation skillId = skill.getRegistryName();

            // Collect all SkillTasks and check each one
            file.collect(SkillTask.class).forEach(task -> {
                // Tasks that consume their skill are skipped, so only tasks that merely require
                // holding the skill go back to zero.
                if (task.skillId.equals(skillId) && !task.consumesSkill()) {
                    long progress = data.getProgress(task);
                    // Tasks with no progress are not written or logged. The reset goes into the
                    // team data that was returned for this player.
                    if (progress > 0) {
                        TensuraJS.LOGGER.debug(
                            "SkillTaskProgressHandler: Resetting progress for task {} (skill {} was forgotten)",
                            task.id, skillId
                        );
                        // Reset progress for this task
                        data.setProgress(task, 0L);
                    }
                }
            });

        } catch (Exception e) {
            TensuraJS.LOGGER.error("SkillTaskProgressHandler: Error handling skill revoke: " + e.getMessage(), e);
        }
    }
}

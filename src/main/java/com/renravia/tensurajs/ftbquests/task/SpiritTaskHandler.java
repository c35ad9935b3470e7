/*
 * Completes an FTB Quests custom task when the player's spirit level for one element meets a
 * required level. handle reads spirit_id, level and consume from the task tag, maps the id's path
 * to an element index through getElementalId, and checks the level through hasSpirit. Both helpers
 * share that name-to-index mapping and its 0 to 6 range. When consuming is on, completing the task
 * sets that element's spirit level back to 0.
 */
package com.renravia.tensurajs.ftbquests.task;

import com.github.manasmods.tensura.capability.skill.ITensuraSkillCapability;
import com.github.manasmods.tensura.capability.skill.TensuraSkillCapability;

import dev.ftb.mods.ftblibrary.config.Tristate;
import dev.ftb.mods.ftbquests.quest.task.CustomTask;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class SpiritTaskHandler {

    public static void handle(CustomTask.Data data, ServerPlayer player, CompoundTag tag) {
        if (player == null || tag == null) return;

        ResourceLocation spiritId = new ResourceLocation(tag.m_128461_("spirit_id"));
        int requiredLevel = tag.m_128451_("level");
        Tristate consume = Tristate.read(tag, "consume");

        boolean hasSpirit = hasSpirit(player, spiritId, requiredLevel);

        // The chapter file's defaultTeamConsumeItems is handed to the Tristate as its fallback, so
        // a tag that leaves consume unset follows the file-wide setting.
        boolean teamConsume = consume.get(data.task.quest.chapter.file.defaultTeamConsumeItems);

        if (hasSpirit) {
            data.setProgress(1);

            // Consuming the task resets the spirit level of that element
            if (teamConsume && data.getProgress() >= 1) {
                int spiritElementId = getElementalId(spiritId);
                if (spiritElementId >= 0 && spiritElementId <= 6) {
                    TensuraSkillCapability.getFrom(player).ifPresent((ITensuraSkillCapability cap) -> {
                        cap.setSpiritLevel(player, spiritElementId, 0);
                    });
                    // This runs after ifPresent whether or not the capability was found for the
                    // player.
                    TensuraSkillCapability.sync(player);
                }
            }
        } else {
            // Without consuming, progress drops back to 0 once the player falls below the level.
            // With consuming, progress is left as it is, so an earlier completion stays.
            if (!teamConsume) {
                data.setProgress(0);
            }
        }
    }

    private static boolean hasSpirit(ServerPlayer player, ResourceLocation spiritId, int requiredLevel) {
        if (player == null || spiritId == null) return false;

        int spiritElementId = getElementalId(spiritId);
        if (spiritElementId < 0 || spiritElementId > 6) return false;

        int playerSpiritLevel = TensuraSkillCapability.getSpiritLevel(player, spiritElementId);
        return playerSpiritLevel >= requiredLevel;
    }

    private static int getElementalId(ResourceLocation spiritId) {
        String path = spiritId.m_135815_();
        // Example: the path fire_spirit ends with _spirit, the last 7 characters are cut to leave
        // fire, and the switch returns 2. A path without that suffix, or a prefix not listed,
        // gives -1, which hasSpirit treats as never met.
        if (path.endsWith("_spirit")) {
            String spiritTypeStr = path.substring(0, path.length() - 7).toLowerCase();
            return switch (spiritTypeStr) {
                case "fire", "flame" -> 2;
                case "water" -> 5;
                case "wind" -> 6;
                case "earth" -> 1;
                case "light" -> 3;
                case "darkness", "dark" -> 0;
                case "space" -> 4;
                default -> -1;
            };
        }
        return -1;
    }
}

/*
 * Grants an elemental spirit from a raw reward tag, reading spirit_id, level and an optional
 * consume tristate. It works out the element and SpiritLevel the same way SpiritReward.claim does.
 * On the player's skill capability it may first clear an existing spirit level, then sets the new
 * one. A successful set is synced and followed by granting spirit magic and manipulation.
 */
package com.renravia.tensurajs.ftbquests.reward;

import com.github.manasmods.tensura.ability.magic.MagicElemental;
import com.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import com.github.manasmods.tensura.block.entity.PrayingPathBlockEntity;
import com.github.manasmods.tensura.capability.skill.TensuraSkillCapability;
import com.renravia.tensurajs.TensuraJS;

import dev.ftb.mods.ftblibrary.config.Tristate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class SpiritRewardHandler {
    public static void handle(ServerPlayer player, boolean notify, CompoundTag data) {
        if (player != null && data != null) {
            ResourceLocation spiritId = new ResourceLocation(data.m_128461_("spirit_id"));
            int level = data.m_128451_("level");
            Tristate consume = Tristate.read(data, "consume");
            int elementalId = getElementalId(spiritId);
            if (elementalId >= 0 && elementalId <= 6) {
                MagicElemental elemental = MagicElemental.byId(elementalId);
                if (elemental == null) {
                    TensuraJS.LOGGER.warn("Invalid elemental ID: " + elementalId);
                } else {
                    SpiritualMagic.SpiritLevel spiritLevel = null;
                    SpiritualMagic.SpiritLevel[] levels = SpiritualMagic.SpiritLevel.values();
                    int length = levels.length;

                    // A linear search over the SpiritLevel constants looks for an id equal to the
                    // tag's level. If no number matches, the result is null, which is then
                    // replaced by the first constant.
                    for (int i = 0; i < length; ++i) {
                        SpiritualMagic.SpiritLevel sl = levels[i];
                        if (sl.getId() == level) {
                            spiritLevel = sl;
                            break;
                        }
                    }

                    if (spiritLevel == null) {
                        spiritLevel = SpiritualMagic.SpiritLevel.values()[0];
                    }

                    SpiritualMagic.SpiritLevel finalLevel = spiritLevel;
                    // An unset consume tristate falls back to false, so forcing happens only when
                    // the tag explicitly turns it on.
                    boolean force = consume.get(false);
                    TensuraSkillCapability.getFrom(player).ifPresent((capability) -> {
                        // When forcing, and the player already has a level above 0 for this
                        // element, that level is first reset to 0 so the next set starts from
                        // nothing. For example, an existing level 2 is dropped to 0 before level 1
                        // is applied.
                        if (force && capability.getSpiritLevel(elementalId) > 0) {
                            capability.setSpiritLevel(player, elementalId, 0);
                        }

                        if (capability.setSpiritLevel(player, elementalId, level)) {
                            TensuraSkillCapability.sync(player);
                            PrayingPathBlockEntity.grantSpiritMagic(player, elemental, finalLevel);
                            PrayingPathBlockEntity.grantManipulation(player, elemental);
                        }

                    });
                }
            } else {
                TensuraJS.LOGGER.warn("Attempted to grant invalid spirit: " + spiritId);
            }
        }
    }

    /**
     * Uses the same mapping as SpiritReward.getElementalId. Only the path counts, the _spirit
     * suffix is removed, and the aliases dark and flame map to 0 and 2. Anything else returns -1,
     * which handle rejects with a warning.
     */
    private static int getElementalId(ResourceLocation spiritId) {
        String path = spiritId.m_135815_();
        if (path.endsWith("_spirit")) {
            String elemental = path.substring(0, path.length() - 7);
            switch (elemental.toLowerCase()) {
                case "darkness":
                case "dark":
                    return 0;
                case "earth":
                    return 1;
                case "fire":
                case "flame":
                    return 2;
                case "light":
                    return 3;
                case "space":
                    return 4;
                case "water":
                    return 5;
                case "wind":
                    return 6;
            }
        }

        return -1;
    }
}

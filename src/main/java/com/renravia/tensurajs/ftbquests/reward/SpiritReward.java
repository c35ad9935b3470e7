/*
 * Defines a quest reward that gives the claiming player a Tensura elemental spirit at a chosen
 * level. The spirit is stored as an id of the form tensura:<element>_spirit. getElementalId turns
 * that id into one of seven elemental numbers from 0 to 6, and getSpiritIdFromElemental turns a
 * number back into an id. This lets the config form show a dropdown of elementals while the saved
 * and synced data stays an id plus an integer level. Claiming works out the element and a
 * SpiritualMagic.SpiritLevel and sets the player's spirit level through the skill capability. If
 * that succeeds, it syncs and grants spirit magic and manipulation through PrayingPathBlockEntity.
 */
package com.renravia.tensurajs.ftbquests.reward;

import com.github.manasmods.tensura.ability.magic.MagicElemental;
import com.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import com.github.manasmods.tensura.block.entity.PrayingPathBlockEntity;
import com.github.manasmods.tensura.capability.skill.TensuraSkillCapability;
import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.ftbquests.FTBQuestsIntegration;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class SpiritReward extends Reward {
    public ResourceLocation spiritId;
    public int level;
    
    public SpiritReward(Quest q) {
        super(q);
        this.spiritId = new ResourceLocation("tensura", "fire_spirit");
        this.level = 1;
    }
    
    public RewardType getType() {
        return FTBQuestsIntegration.SPIRIT_REWARD;
    }
    
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128359_("spirit_id", this.spiritId.toString());
        nbt.m_128405_("level", this.level);
    }
    
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        this.spiritId = new ResourceLocation(nbt.m_128461_("spirit_id"));
        this.level = nbt.m_128451_("level");
        // Only spirit_id and level fill the fields, and they use the same key names
        // SpiritRewardHandler reads. A consume key, when present, is acted on directly on the
        // incoming tag rather than kept.
        if (nbt.m_128441_("consume")) {
            nbt.m_128473_("consume");
        }
    }
    
    public void writeNetData(FriendlyByteBuf buffer) {
        // The id is sent before the level, and readNetData must read them in the same order.
        super.writeNetData(buffer);
        buffer.m_130085_(this.spiritId);
        buffer.writeInt(this.level);
    }
    
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        this.spiritId = buffer.m_130281_();
        this.level = buffer.readInt();
    }
    
    @OnlyIn(Dist.CLIENT)
    public void getConfig(ConfigGroup config) {
        super.getConfig(config);
        // The dropdown works with elemental numbers, so the current id is converted to its number
        // for display and each choice is converted back. For example, picking 5 stores
        // tensura:water_spirit.
        config.addEnum("spirit_elemental", this.getElementalId(this.spiritId), (v) -> {
            this.spiritId = this.getSpiritIdFromElemental(v);
        }, this.getSpiritElementalNameMap()).setNameKey("tensurajs.reward.spirit.spirit_elemental");
        
        config.addInt("level", this.level, (v) -> {
            this.level = v;
        }, 1, 1, Integer.MAX_VALUE).setNameKey("tensurajs.reward.spirit.level");
    }
    
    private NameMap<Integer> getSpiritElementalNameMap() {
        // The first argument is the default entry, and the list fixes the seven ids 0 to 6. Each
        // id is labelled with the name from MagicElemental.byId, or Unknown if that lookup returns
        // null.
        return NameMap.of(0, Arrays.asList(0, 1, 2, 3, 4, 5, 6))
                .id((id) -> {
                    MagicElemental elemental = MagicElemental.byId(id);
                    return elemental != null ? elemental.getName().getString() : "Unknown";
                })
                .create();
    }
    
    /**
     * This is the inverse of getElementalId for the canonical names only. Any number outside 0 to
     * 6 gives tensura:fire_spirit.
     */
    private ResourceLocation getSpiritIdFromElemental(int elementalId) {
        String name;
        switch (elementalId) {
            case 0:
                name = "darkness";
                break;
            case 1:
                name = "earth";
                break;
            case 2:
                name = "fire";
                break;
            case 3:
                name = "light";
                break;
            case 4:
                name = "space";
                break;
            case 5:
                name = "water";
                break;
            case 6:
                name = "wind";
                break;
            default:
                name = "fire"; // fallback
        }
        return new ResourceLocation("tensura", name + "_spirit");
    }
    
    private int getElementalId(ResourceLocation spiritId) {
        // Only the path is checked, so the namespace is ignored. The seven-character _spirit
        // suffix is stripped before a case-insensitive match. For example, earth_spirit gives 1,
        // FLAME_spirit gives 2, and dark_spirit gives 0, which converts back as darkness_spirit.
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
        return -1; // Invalid
    }
    
    public void claim(ServerPlayer player, boolean notify) {
        if (player != null && this.spiritId != null) {
            // An id without a recognised element stops here with a warning, before any capability
            // work.
            int elementalId = getElementalId(spiritId);
            if (elementalId < 0 || elementalId > 6) {
                TensuraJS.LOGGER.warn("Attempted to grant invalid spirit: " + this.spiritId);
                return;
            }
            
            MagicElemental elemental = MagicElemental.byId(elementalId);
            if (elemental == null) {
                TensuraJS.LOGGER.warn("Invalid elemental ID: " + elementalId);
                return;
            }
            
            SpiritualMagic.SpiritLevel spiritLevel = null;
            // The configured level is compared with each SpiritLevel's id. If none matches, the
            // granted magic falls back to the first constant.
            for (SpiritualMagic.SpiritLevel level : SpiritualMagic.SpiritLevel.values()) {
                if (level.getId() == this.level) {
                    spiritLevel = level;
                    break;
                }
            }
            if (spiritLevel == null) {
                // Default to first level if not found
                spiritLevel = SpiritualMagic.SpiritLevel.values()[0];
            }
            
            // Actually grant the spirit magic skill
            final SpiritualMagic.SpiritLevel finalLevel = spiritLevel;
            TensuraSkillCapability.getFrom(player).ifPresent(capability -> {
                // The capability receives the configured number itself, not finalLevel. Only when
                // setSpiritLevel returns true is the change synced and the spirit magic and
                // manipulation granted.
                if (capability.setSpiritLevel(player, elementalId, this.level)) {
                    TensuraSkillCapability.sync(player);
                    // Grant the actual skill and manipulation skills
                    PrayingPathBlockEntity.grantSpiritMagic(player, elemental, finalLevel);
                    PrayingPathBlockEntity.grantManipulation(player, elemental);
                }
            });
        }
    }
    
    @OnlyIn(Dist.CLIENT)
    public Component getAltTitle() {
        int elementalId = getElementalId(this.spiritId);
        // A recognised element shows its name with a level suffix such as (Lv. 3). Otherwise the
        // raw id is shown with the same suffix.
        if (elementalId >= 0 && elementalId <= 6) {
            MagicElemental elemental = MagicElemental.byId(elementalId);
            return elemental.getName().m_6881_().m_130946_(" (Lv. " + this.level + ")");
        } else {
            return Component.m_237113_(this.spiritId.toString() + " (Lv. " + this.level + ")");
        }
    }
}

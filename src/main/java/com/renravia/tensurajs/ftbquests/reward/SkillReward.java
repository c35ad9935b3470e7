/*
 * Defines a quest reward that grants a Tensura skill, picked by resource id, to the claiming
 * player, with an option to set it to the skill's maximum mastery. writeData and readData save the
 * id and the flag to a tag. writeNetData and readNetData send them to clients in a fixed order,
 * and the client-only getConfig edits them through a form. On claim the id is looked up in the
 * skill registry, and a new instance is built and marked NoMagiculeCost. Learning is then handed
 * to SkillUtils.learnSkill, and the result is logged.
 */
package com.renravia.tensurajs.ftbquests.reward;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.tensura.ability.SkillUtils;
import com.github.manasmods.tensura.ability.TensuraSkillInstance;
import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.ftbquests.FTBQuestsIntegration;
import com.renravia.tensurajs.ftbquests.config.SkillConfig;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class SkillReward extends Reward {
    public ResourceLocation skillId;
    public boolean maxMastery;
    
    public SkillReward(Quest q) {
        super(q);
        // A new reward starts on tensura:common_skill with mastery left alone, which is the same
        // default the config form restores.
        this.skillId = new ResourceLocation("tensura", "common_skill");
        this.maxMastery = false;
    }
    
    public RewardType getType() {
        return FTBQuestsIntegration.SKILL_REWARD;
    }
    
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128359_("skill_id", this.skillId.toString());
        // The flag is written only when true, so the read side has to treat a missing max_mastery
        // key as false.
        if (this.maxMastery) {
            nbt.m_128379_("max_mastery", true);
        }
    }
    
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        // Only skill_id and max_mastery fill the fields. The amount and consume keys, when
        // present, are acted on directly on the incoming tag and are never kept by this reward.
        this.skillId = new ResourceLocation(nbt.m_128461_("skill_id"));
        this.maxMastery = nbt.m_128471_("max_mastery");
        if (nbt.m_128441_("amount")) {
            nbt.m_128473_("amount");
        }
        if (nbt.m_128441_("consume")) {
            nbt.m_128473_("consume");
        }
    }
    
    public void writeNetData(FriendlyByteBuf buffer) {
        // The field order here must match readNetData: after whatever the base class writes, the
        // id comes first, then the mastery flag.
        super.writeNetData(buffer);
        buffer.m_130085_(this.skillId);
        buffer.writeBoolean(this.maxMastery);
    }
    
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        this.skillId = buffer.m_130281_();
        this.maxMastery = buffer.readBoolean();
    }
    
    @OnlyIn(Dist.CLIENT)
    public void getConfig(ConfigGroup config) {
        super.getConfig(config);
        ResourceLocation defaultSkill = new ResourceLocation("tensura", "common_skill");
        // The skill picker writes the chosen id straight back into skillId, and resetting it
        // restores tensura:common_skill.
        config.add("skill_id", new SkillConfig(), this.skillId, (v) -> {
            this.skillId = v;
        }, defaultSkill).setNameKey("tensurajs.reward.skill.skill_id");
        config.addBool("max_mastery", this.maxMastery, (v) -> {
            this.maxMastery = v;
        }, false).setNameKey("tensurajs.reward.skill.max_mastery");
    }
    
    public void claim(ServerPlayer player, boolean notify) {
        if (player != null && this.skillId != null) {
            String skillIdStr = this.skillId.toString();
            
            // Validate skillId has namespace
            if (skillIdStr.indexOf(':') == -1) {
                TensuraJS.LOGGER.warn("SkillReward.claim: skillId '{}' is missing colon, assuming tensura namespace", skillIdStr);
                skillIdStr = "tensura:" + skillIdStr;
                this.skillId = new ResourceLocation("tensura", this.skillId.m_135815_());
            }
            
            // An id that is not registered ends the claim with a warning, and nothing is granted.
            ManasSkill skill = SkillAPI.getSkillRegistry().getValue(this.skillId);
            if (skill == null) {
                TensuraJS.LOGGER.warn("SkillReward.claim: Skill '{}' not found in registry", this.skillId);
                return;
            }

            // A fresh instance is built on every claim, so mastery starts wherever
            // TensuraSkillInstance starts it unless maxMastery raises it to skill.getMaxMastery().
            ManasSkillInstance skillInstance = new TensuraSkillInstance(skill);
            if (this.maxMastery) {
                skillInstance.setMastery(skill.getMaxMastery());
            }

            // The NoMagiculeCost flag is put on the instance's tag before learning, so it goes
            // along with the skill handed to SkillUtils.
            skillInstance.getOrCreateTag().m_128379_("NoMagiculeCost", true);
            
            // Use SkillUtils.learnSkill
            if (SkillUtils.learnSkill(player, skillInstance)) {
                TensuraJS.LOGGER.debug("SkillReward.claim: Successfully granted skill {} to player {}", this.skillId, player.m_7755_().getString());
            } else {
                TensuraJS.LOGGER.warn("SkillReward.claim: Failed to grant skill {} to player {}", this.skillId, player.m_7755_().getString());
            }
        } else {
            TensuraJS.LOGGER.warn("SkillReward.claim: player or skillId is null");
        }
    }
    
    @OnlyIn(Dist.CLIENT)
    public Component getAltTitle() {
        ManasSkill skill = SkillAPI.getSkillRegistry().getValue(this.skillId);
        // When the skill is not in the registry, the title falls back to the raw id text, such as
        // tensura:common_skill.
        String skillName = skill != null ? skill.getName().getString() : this.skillId.toString();
        return Component.m_237113_(skillName);
    }
}

/*
 * Defines a quest reward that can grant up to five Tensura rewards from one entry: a skill, a
 * race, an EP/MP/AP amount, a spirit element level and a reset-counter increase. Each part has an
 * enable flag and its own settings, and each is saved, synced and granted only while its flag is
 * true. writeData/readData persist the settings in a CompoundTag, writeNetData/readNetData carry
 * them over the network, and getConfig builds the editor fields that write back into the same
 * public fields. On claim, the enabled parts are granted in a fixed order through the player's
 * skill storage, the Tensura player and skill capabilities, and TensuraPlayerBinding. getAltTitle
 * builds a display name from the same settings.
 */
package com.renravia.tensurajs.ftbquests.reward;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.tensura.ability.TensuraSkill;
import com.github.manasmods.tensura.ability.TensuraSkillInstance;
import com.github.manasmods.tensura.ability.magic.MagicElemental;
import com.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic;
import com.github.manasmods.tensura.block.entity.PrayingPathBlockEntity;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.github.manasmods.tensura.capability.skill.TensuraSkillCapability;
import com.github.manasmods.tensura.race.Race;
import com.github.manasmods.tensura.registry.race.TensuraRaces;
import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.ftbquests.config.SkillConfig;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.reward.CustomReward;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;
import dev.ftb.mods.ftbquests.quest.reward.RewardTypes;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Every public field below is shared state: the editor lambdas, both serialisers, claim and
 * getAltTitle all read or write it directly.
 */
public class TensuraCustomReward extends CustomReward {
    // === Skill reward config ===
    public boolean enableSkillReward = false;
    /**
     * Default skill, used when no skill id was saved or the saved one could not be parsed.
     */
    public ResourceLocation skillId = new ResourceLocation("tensura", "common_skill");
    /**
     * If true, set mastery to max.
     */
    public boolean skillMaxMastery = false;

    // === Race reward config ===
    public boolean enableRaceReward = false;
    public ResourceLocation raceId = new ResourceLocation("tensura", "human");

    // === EP/MP/AP reward config ===
    public boolean enableEPMPAPReward = false;
    /**
     * Selects which pool epMpApAmount goes to; grantEPMPAPResource switches on it.
     */
    public EPMPAPReward.ResourceType epMpApResourceType = EPMPAPReward.ResourceType.EP_CURRENT;
    /**
     * Kept as a long to match the long tag and buffer fields; the editor limits it to 0 through
     * Long.MAX_VALUE.
     */
    public long epMpApAmount = 1000L;

    // === Spirit reward config ===
    public boolean enableSpiritReward = false;
    /**
     * Stored as a resource location, but only paths of the form <element>_spirit are accepted when
     * granting; see getElementalId.
     */
    public ResourceLocation spiritId = new ResourceLocation("tensura", "fire_spirit");
    /**
     * Matched against SpiritLevel ids in grantSpiritReward; the editor enforces a minimum of 1.
     */
    public int spiritLevel = 1;

    // === Reset Counter reward config ===
    public boolean enableResetCounterReward = false;
    /**
     * Amount added to the player's prestige on claim, not a value to set it to.
     */
    public int resetCounter = 0;

    public TensuraCustomReward(Quest quest) {
        super(quest);
    }

    @Override
    public RewardType getType() {
        return RewardTypes.CUSTOM;
    }

    /**
     * Write configuration to NBT for persistence
     */
    @Override
    public void writeData(CompoundTag nbt) {
        // The parent writes its own data first, so these keys sit in the same tag next to the base
        // reward fields.
        super.writeData(nbt);

        // Skill reward config
        if (enableSkillReward) {
            // A section's keys are written only while it is enabled, and readData reads a
            // section's values only when its enable key is true, so a disabled section round-trips
            // back to its field defaults.
            nbt.m_128379_("enable_skill_reward", true);
            nbt.m_128359_("skill_id", skillId.toString());
            if (skillMaxMastery)
                nbt.m_128379_("skill_max_mastery", true);
        }

        // Race reward config
        if (enableRaceReward) {
            nbt.m_128379_("enable_race_reward", true);
            nbt.m_128359_("race_id", raceId.toString());
        }

        // EP/MP/AP reward config
        if (enableEPMPAPReward) {
            nbt.m_128379_("enable_ep_mp_ap_reward", true);
            // The enum is stored by constant name, and readData turns it back with valueOf, so
            // renaming a constant breaks saved quests, which then fall back to EP_CURRENT.
            nbt.m_128359_("ep_mp_ap_resource_type", epMpApResourceType.name());
            nbt.m_128356_("ep_mp_ap_amount", epMpApAmount);
        }

        // Spirit reward config
        if (enableSpiritReward) {
            nbt.m_128379_("enable_spirit_reward", true);
            nbt.m_128359_("spirit_id", spiritId.toString());
            nbt.m_128405_("spirit_level", spiritLevel);
        }

        // Reset Counter reward config
        if (enableResetCounterReward) {
            nbt.m_128379_("enable_reset_counter_reward", true);
            nbt.m_128405_("reset_counter", resetCounter);
        }
    }

    /**
     * Read configuration from NBT for persistence
     */
    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);

        // Read skill reward config
        enableSkillReward = nbt.m_128471_("enable_skill_reward");
        if (enableSkillReward) {
            // Three cases for the skill id: empty text gives the default skill, text with no colon
            // goes into the tensura namespace (for example "abc" becomes tensura:abc), and
            // anything else is parsed as a full id.
            String skillIdStr = nbt.m_128461_("skill_id");
            try {
                if (skillIdStr.isEmpty()) {
                    skillId = new ResourceLocation("tensura", "common_skill");
                } else if (skillIdStr.indexOf(':') == -1) {
                    skillId = new ResourceLocation("tensura", skillIdStr);
                } else {
                    skillId = new ResourceLocation(skillIdStr);
                }
            } catch (Exception e) {
                // A string that ResourceLocation rejects is logged and replaced with the default,
                // so one bad entry does not stop the quest from loading.
                TensuraJS.LOGGER.error("Failed to parse skill_id '{}' as ResourceLocation, using default", skillIdStr,
                        e);
                skillId = new ResourceLocation("tensura", "common_skill");
            }
            skillMaxMastery = nbt.m_128471_("skill_max_mastery");
            // A skill_consume key found in the tag being read is removed from it; this reward
            // never reads that key.
            if (nbt.m_128441_("skill_consume"))
                nbt.m_128473_("skill_consume");
        }

        // Read race reward config
        enableRaceReward = nbt.m_128471_("enable_race_reward");
        if (enableRaceReward) {
            String raceIdStr = nbt.m_128461_("race_id");
            // Unlike skill_id, this value gets no default-namespace or error handling, so it is
            // parsed exactly as stored.
            raceId = new ResourceLocation(raceIdStr);
        }

        // Read EP/MP/AP reward config
        enableEPMPAPReward = nbt.m_128471_("enable_ep_mp_ap_reward");
        if (enableEPMPAPReward) {
            String resourceTypeStr = nbt.m_128461_("ep_mp_ap_resource_type");
            try {
                // valueOf throws on any name that is not a constant, including an empty string;
                // the catch falls back to EP_CURRENT.
                epMpApResourceType = EPMPAPReward.ResourceType.valueOf(resourceTypeStr);
            } catch (Exception e) {
                epMpApResourceType = EPMPAPReward.ResourceType.EP_CURRENT;
            }
            epMpApAmount = nbt.m_128454_("ep_mp_ap_amount");
            // Same as skill_consume: ep_mp_ap_consume is dropped from the incoming tag when
            // present.
            if (nbt.m_128441_("ep_mp_ap_consume"))
                nbt.m_128473_("ep_mp_ap_consume");
        }

        // Read spirit reward config
        enableSpiritReward = nbt.m_128471_("enable_spirit_reward");
        if (enableSpiritReward) {
            String spiritIdStr = nbt.m_128461_("spirit_id");
            // The stored id is used as is; whether it names a valid element is checked only when
            // the reward is granted or shown.
            spiritId = new ResourceLocation(spiritIdStr);
            spiritLevel = nbt.m_128451_("spirit_level");
            // spirit_consume is removed from the tag in the same way as the other consume keys.
            if (nbt.m_128441_("spirit_consume"))
                nbt.m_128473_("spirit_consume");
        }

        // Read Reset Counter reward config
        enableResetCounterReward = nbt.m_128471_("enable_reset_counter_reward");
        if (enableResetCounterReward) {
            resetCounter = nbt.m_128451_("reset_counter");
        }
    }

    /**
     * Write configuration to network buffer for syncing
     */
    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        // Wire format: each section is a boolean flag, followed by its fields only when the flag
        // is true; readNetData must read in exactly this order or every later field shifts.
        super.writeNetData(buffer);

        // Skill reward config
        buffer.writeBoolean(enableSkillReward);
        if (enableSkillReward) {
            buffer.m_130085_(skillId);
            buffer.writeBoolean(skillMaxMastery);
        }

        // Race reward config
        buffer.writeBoolean(enableRaceReward);
        if (enableRaceReward) {
            buffer.m_130085_(raceId);
        }

        // EP/MP/AP reward config
        buffer.writeBoolean(enableEPMPAPReward);
        if (enableEPMPAPReward) {
            // The enum is written in its buffer form and read back with the same class in
            // readNetData.
            buffer.m_130068_(epMpApResourceType);
            buffer.writeLong(epMpApAmount);
        }

        // Spirit reward config
        buffer.writeBoolean(enableSpiritReward);
        if (enableSpiritReward) {
            buffer.m_130085_(spiritId);
            buffer.writeInt(spiritLevel);
        }

        // Reset Counter reward config
        buffer.writeBoolean(enableResetCounterReward);
        if (enableResetCounterReward) {
            buffer.writeInt(resetCounter);
        }
    }

    /**
     * Read configuration from network buffer for syncing
     */
    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        // Mirrors writeNetData step for step: the base reward fields first, then each section's
        // flag and its payload only when the flag was true.
        super.readNetData(buffer);

        // Read skill reward config
        enableSkillReward = buffer.readBoolean();
        if (enableSkillReward) {
            skillId = buffer.m_130281_();
            skillMaxMastery = buffer.readBoolean();
        }

        // Read race reward config
        enableRaceReward = buffer.readBoolean();
        if (enableRaceReward) {
            raceId = buffer.m_130281_();
        }

        // Read EP/MP/AP reward config
        enableEPMPAPReward = buffer.readBoolean();
        if (enableEPMPAPReward) {
            epMpApResourceType = buffer.m_130066_(EPMPAPReward.ResourceType.class);
            epMpApAmount = buffer.readLong();
        }

        // Read spirit reward config
        enableSpiritReward = buffer.readBoolean();
        if (enableSpiritReward) {
            spiritId = buffer.m_130281_();
            spiritLevel = buffer.readInt();
        }

        // Read Reset Counter reward config
        enableResetCounterReward = buffer.readBoolean();
        if (enableResetCounterReward) {
            resetCounter = buffer.readInt();
        }
    }

    /**
     * Create configuration UI elements
     */
    @Override
    @OnlyIn(Dist.CLIENT)
    public void getConfig(ConfigGroup config) {
        // A section's fields are added only if its flag is already true when this method runs;
        // while a flag is false, only its checkbox appears.
        super.getConfig(config);

        // Skill reward configuration
        config.addBool("enable_skill_reward", enableSkillReward, b -> enableSkillReward = b, false)
                .setNameKey("tensurajs.reward.skill.enable");
        if (enableSkillReward) {
            // Use SkillConfig for skill selection
            ResourceLocation defaultSkillId = new ResourceLocation("tensura", "common_skill");
            // SkillConfig supplies the skill picker; the chosen id is written straight into
            // skillId.
            config.add("skill_id", new SkillConfig(), skillId, r -> skillId = r, defaultSkillId)
                    .setNameKey("tensurajs.reward.skill.skill_id");
            config.addBool("skill_max_mastery", skillMaxMastery, b -> skillMaxMastery = b, false)
                    .setNameKey("tensurajs.reward.skill.max_mastery");
        }

        // Race reward configuration
        config.addBool("enable_race_reward", enableRaceReward, b -> enableRaceReward = b, false)
                .setNameKey("tensurajs.reward.race.enable");
        if (enableRaceReward) {
            // Use string input for race_id; invalid input is ignored
            config.addString("race_id", raceId.toString(), s -> {
                try {
                    raceId = new ResourceLocation(s);
                } catch (Exception ignored) {
                }
            }, "tensura:human").setNameKey("tensurajs.reward.race.race_id");
        }

        // EP/MP/AP reward configuration
        config.addBool("enable_ep_mp_ap_reward", enableEPMPAPReward, b -> enableEPMPAPReward = b, false)
                .setNameKey("tensurajs.reward.ep_mp_ap.enable");
        if (enableEPMPAPReward) {
            // RESOURCE_TYPE_NAME_MAP from EPMPAPReward supplies the choices and labels for the
            // resource type.
            config.addEnum("ep_mp_ap_resource_type", epMpApResourceType, r -> epMpApResourceType = r,
                    EPMPAPReward.RESOURCE_TYPE_NAME_MAP)
                    .setNameKey("tensurajs.reward.ep_mp_ap.resource_type");
            config.addLong("ep_mp_ap_amount", epMpApAmount, l -> epMpApAmount = l, 1000L, 0L, Long.MAX_VALUE)
                    .setNameKey("tensurajs.reward.ep_mp_ap.amount");
        }

        // Spirit reward configuration
        config.addBool("enable_spirit_reward", enableSpiritReward, b -> enableSpiritReward = b, false)
                .setNameKey("tensurajs.reward.spirit.enable");
        if (enableSpiritReward) {
            // Use elemental selection (0-6: darkness, earth, fire, light, space, water, wind)
            // Internally converts to *_spirit ResourceLocation
            config.addEnum("spirit_elemental", getElementalId(spiritId),
                    e -> spiritId = getSpiritIdFromElemental(e),
                    getSpiritElementalNameMap())
                    .setNameKey("tensurajs.reward.spirit.spirit_elemental");
            // Minimum 1, default 1; grantSpiritReward uses the value to find a matching
            // SpiritLevel id.
            config.addInt("spirit_level", spiritLevel, i -> spiritLevel = i, 1, 1, Integer.MAX_VALUE)
                    .setNameKey("tensurajs.reward.spirit.level");
        }

        // Reset Counter reward configuration
        config.addBool("enable_reset_counter_reward", enableResetCounterReward, b -> enableResetCounterReward = b,
                false)
                .setNameKey("tensurajs.reward.reset_counter.enable");
        if (enableResetCounterReward) {
            config.addInt("reset_counter", resetCounter, i -> resetCounter = i, 0, 0, Integer.MAX_VALUE)
                    .setNameKey("tensurajs.reward.reset_counter.amount");
        }
    }

    /**
     * Grant the configured reward to the player
     */
    @Override
    public void claim(ServerPlayer player, boolean notify) {
        // Sections are granted one after another in declaration order, and each is independent; a
        // section that skips itself, for example because its registry lookup finds nothing, does
        // not stop the rest.
        if (player == null)
            return;

        // Grant skill reward
        if (enableSkillReward) {
            grantSkillReward(player);
        }

        // Grant race reward
        if (enableRaceReward) {
            grantRaceReward(player);
        }

        // Grant EP/MP/AP reward
        if (enableEPMPAPReward) {
            grantEPMPAPReward(player);
        }

        // Grant spirit reward
        if (enableSpiritReward) {
            grantSpiritReward(player);
        }

        // Grant Reset Counter reward
        if (enableResetCounterReward) {
            grantResetCounterReward(player);
        }
    }

    /**
     * Grant skill reward to player
     */
    private void grantSkillReward(ServerPlayer player) {
        // Guard against a missing player or id; logged here because a skill reward that silently
        // does nothing is hard to notice.
        if (player == null || skillId == null) {
            TensuraJS.LOGGER.warn("TensuraCustomReward.grantSkillReward: player or skillId is null");
            return;
        }

        // Warn and fall back to the tensura namespace if the id has no namespace
        String skillIdStr = skillId.toString();
        if (skillIdStr.indexOf(':') == -1) {
            TensuraJS.LOGGER.warn(
                    "TensuraCustomReward.grantSkillReward: skillId '{}' is missing colon, assuming tensura namespace",
                    skillIdStr);
            skillIdStr = "tensura:" + skillIdStr;
            skillId = new ResourceLocation("tensura", skillId.m_135815_());
        }

        // Look up the skill in the registry
        ManasSkill skill = SkillAPI.getSkillRegistry().getValue(skillId);
        if (skill == null) {
            TensuraJS.LOGGER.warn("TensuraCustomReward.grantSkillReward: Skill '{}' not found in registry", skillId);
            return;
        }

        // Create skill instance and add it to the player's storage
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        ManasSkillInstance skillInstance;

        // A new instance is built for every claim; storage.learnSkill decides whether the player
        // actually receives it.
        skillInstance = new TensuraSkillInstance(skill);

        if (skillMaxMastery) {
            // The maximum mastery is taken from the skill itself, so it follows each skill's own
            // limit.
            skillInstance.setMastery(skill.getMaxMastery());
        }

        // Mark the granted skill as free of magicule cost
        skillInstance.getOrCreateTag().m_128379_("NoMagiculeCost", true);

        // Check if skill consumes EP (obtainingEpCost > 0)
        double[] oldMagicule = { 0.0 };
        // Skills that are not TensuraSkill have no obtaining cost, so all of the magicule handling
        // below is skipped for them.
        double obtainingEpCost = (skill instanceof TensuraSkill) ? ((TensuraSkill) skill).getObtainingEpCost() : 0.0;
        // Set when magicule was temporarily raised to afford the skill
        final boolean[] magiculeRaisedForSurvival = { false };

        // Remember the current magicule and raise it if needed to afford the skill
        if (obtainingEpCost > 0) {
            // The magicule from before the claim is saved so it can be restored after learning.
            TensuraPlayerCapability.getFrom(player)
                    .ifPresent(cap -> oldMagicule[0] = cap.getMagicule());

            // Temporarily raise magicule if needed to afford the skill
            TensuraPlayerCapability.getFrom(player).ifPresent(cap -> {
                // Example: with a cost of 5000 and 2000 magicule, magicule is raised to 5000 and
                // synced, and the flag is set so that the block below sets it back to 2000.
                if (cap.getMagicule() < obtainingEpCost) {
                    cap.setMagicule(obtainingEpCost); // Temporarily give enough EP
                    TensuraPlayerCapability.sync(player);
                    magiculeRaisedForSurvival[0] = true;
                }
            });
        }

        // learnSkill runs only after magicule covers the cost, so the player's EP cannot block the
        // reward.
        boolean learned = storage.learnSkill(skillInstance);

        // Restore original magicule if we raised it
        if (magiculeRaisedForSurvival[0]) {
            final double target = oldMagicule[0];
            TensuraPlayerCapability.getFrom(player).ifPresent(cap -> {
                cap.setMagicule(target);
                TensuraPlayerCapability.sync(player);
            });
        } else if (learned && obtainingEpCost > 0) {
            // Give back the obtaining cost to the current magicule
            TensuraPlayerCapability.getFrom(player).ifPresent(cap -> {
                double current = cap.getMagicule();
                cap.setMagicule(current + obtainingEpCost);
                TensuraPlayerCapability.sync(player);
            });
        }

    }

    /**
     * Grant race reward to player
     */
    private void grantRaceReward(ServerPlayer player) {
        // A null race id, or one not in the race registry, changes nothing.
        if (player == null || raceId == null)
            return;

        // Retrieve race from registry
        Race race = TensuraRaces.RACE_REGISTRY.get().getValue(raceId);

        if (race != null) {
            // Grant race using capability
            TensuraPlayerCapability.getFrom(player).ifPresent(cap -> {
                // Passes false as the third argument of setRace; sync then runs outside the lambda
                // once the race is set.
                cap.setRace(player, race, false);
            });

            // Sync capability
            TensuraPlayerCapability.sync(player);
        }
    }

    /**
     * Grant EP/MP/AP reward to player
     */
    private void grantEPMPAPReward(ServerPlayer player) {
        if (player == null)
            return;

        // All of the per-type logic lives in grantEPMPAPResource; this wrapper only checks the
        // player.
        grantEPMPAPResource(player);
    }

    /**
     * Grant EP/MP/AP resource to player
     */
    private void grantEPMPAPResource(ServerPlayer player) {
        // The MAX types raise maximum pools and the CURRENT types add to current pools; the EP
        // types split the amount between magicule and aura, while MP and AP give the whole amount
        // to one pool.
        switch (epMpApResourceType) {
            case EP_MAX -> {
                // Add to max magicule and max aura
                // Distribute proportionally based on current max ratios
                double currentMaxMagicule = TensuraPlayerBinding.getMaxMagicule(player);
                double currentMaxAura = TensuraPlayerBinding.getMaxAura(player);
                // Split by each pool's share of the summed maxima. Example: max magicule 3000 and
                // max aura 1000 with an amount of 1000 give ratios 0.75 and 0.25, so +750 max
                // magicule and +250 max aura.
                double totalMax = currentMaxMagicule + currentMaxAura;

                if (totalMax > 0) {
                    double mpRatio = currentMaxMagicule / totalMax;
                    double apRatio = currentMaxAura / totalMax;

                    TensuraPlayerBinding.addMaxMagicule(player, epMpApAmount * mpRatio);
                    TensuraPlayerBinding.addMaxAura(player, epMpApAmount * apRatio);
                } else {
                    // If both are 0, default to 50/50
                    TensuraPlayerBinding.addMaxMagicule(player, epMpApAmount * 0.5);
                    TensuraPlayerBinding.addMaxAura(player, epMpApAmount * 0.5);
                }
            }
            case EP_CURRENT -> {
                // Add to both current magicule and aura, split by the max ratios
                double currentMagicule = TensuraPlayerBinding.getMaxMagicule(player);
                double currentAura = TensuraPlayerBinding.getMaxAura(player);
                double currentTotal = currentMagicule + currentAura;

                if (currentTotal > 0) {
                    double mpRatio = currentMagicule / currentTotal;
                    double apRatio = currentAura / currentTotal;

                    TensuraPlayerBinding.addMagicule(player, epMpApAmount * mpRatio);
                    TensuraPlayerBinding.addAura(player, epMpApAmount * apRatio);
                } else {
                    // If both are 0, default to 50/50
                    TensuraPlayerBinding.addMagicule(player, epMpApAmount * 0.5);
                    TensuraPlayerBinding.addAura(player, epMpApAmount * 0.5);
                }
            }
            case MP_MAX ->
                // Add to max magicule
                TensuraPlayerBinding.addMaxMagicule(player, epMpApAmount);
            case MP_CURRENT ->
                // Add to current magicule
                TensuraPlayerBinding.addMagicule(player, epMpApAmount);
            case AP_MAX ->
                // Add to max aura
                TensuraPlayerBinding.addMaxAura(player, epMpApAmount);
            case AP_CURRENT ->
                // Add to current aura
                TensuraPlayerBinding.addAura(player, epMpApAmount);
        }
    }

    /**
     * Grant spirit reward to player
     */
    private void grantSpiritReward(ServerPlayer player) {
        if (player == null || spiritId == null)
            return;

        // Convert spirit ResourceLocation to elemental ID
        int elementalId = getElementalId(spiritId);
        // Only the seven elements known to getElementalId can be granted; any other id is logged
        // and nothing is given.
        if (elementalId < 0 || elementalId > 6) {
            TensuraJS.LOGGER.warn("Attempted to grant invalid spirit: " + spiritId);
            return;
        }

        // Retrieve elemental from ID
        MagicElemental elemental = MagicElemental.byId(elementalId);
        if (elemental == null) {
            TensuraJS.LOGGER.warn("Invalid elemental ID: " + elementalId);
            return;
        }

        // Find spirit level by ID
        SpiritualMagic.SpiritLevel level = null;
        // Finds the SpiritLevel whose id equals spiritLevel; if none matches, the first constant
        // is used for the spells granted below.
        for (SpiritualMagic.SpiritLevel l : SpiritualMagic.SpiritLevel.values()) {
            if (l.getId() == spiritLevel) {
                level = l;
                break;
            }
        }
        if (level == null) {
            level = SpiritualMagic.SpiritLevel.values()[0];
        }

        // Use TensuraSkillCapability to set spirit level
        final int finalElementalId = elementalId;
        final SpiritualMagic.SpiritLevel finalLevel = level;
        TensuraSkillCapability.getFrom(player).ifPresent(cap -> {
            // The capability receives the raw spiritLevel number; skills are granted and data
            // synced only when setSpiritLevel returns true.
            if (cap.setSpiritLevel(player, finalElementalId, spiritLevel)) {
                // Sync capability data
                TensuraSkillCapability.sync(player);

                // Grant skills via static methods from PrayingPathBlockEntity
                PrayingPathBlockEntity.grantSpiritMagic(player, elemental, finalLevel);
                PrayingPathBlockEntity.grantManipulation(player, elemental);
            }
        });
    }

    /**
     * Grant Reset Counter reward to player
     */
    private void grantResetCounterReward(ServerPlayer player) {
        if (player == null)
            return;

        // Adds to the current prestige rather than replacing it; for example prestige 2 plus a
        // resetCounter of 3 gives 5.
        int currentPrestige = TensuraPlayerBinding.getPrestige(player);
        TensuraPlayerBinding.setPrestige(player, currentPrestige + resetCounter);
    }

    /**
     * Get elemental ID from spirit ResourceLocation
     */
    private int getElementalId(ResourceLocation spiritId) {
        // Only the path is checked, so the namespace is ignored: any_mod:fire_spirit gives 2 just
        // like tensura:fire_spirit.
        String path = spiritId.m_135815_();
        // Extract elemental name from *_spirit format
        if (path.endsWith("_spirit")) {
            // The text is lowercased before matching, so a path such as Fire_spirit also maps to
            // 2.
            String elementalName = path.substring(0, path.length() - "_spirit".length()).toLowerCase();
            return switch (elementalName) {
                // dark and flame are accepted as aliases of darkness and fire; any other name, or
                // a path without the _spirit suffix, returns -1.
                case "darkness", "dark" -> 0;
                case "earth" -> 1;
                case "fire", "flame" -> 2;
                case "light" -> 3;
                case "space" -> 4;
                case "water" -> 5;
                case "wind" -> 6;
                default -> -1;
            };
        }
        return -1; // Invalid spirit ID
    }

    /**
     * Get spirit ResourceLocation from elemental ID
     */
    private ResourceLocation getSpiritIdFromElemental(int elementalId) {
        // Inverse of getElementalId for the indices 0 to 6, always using the canonical names and
        // the tensura namespace.
        String elementalName = switch (elementalId) {
            case 0 -> "darkness";
            case 1 -> "earth";
            case 2 -> "fire";
            case 3 -> "light";
            case 4 -> "space";
            case 5 -> "water";
            case 6 -> "wind";
            // Any index outside 0 to 6 becomes fire_spirit.
            default -> "fire"; // Default to fire
        };
        return new ResourceLocation("tensura", elementalName + "_spirit");
    }

    /**
     * Get name map for spirit elemental selection (0-6)
     */
    private NameMap<Integer> getSpiritElementalNameMap() {
        // The picker offers indices 0 to 6 with 0 as the default, each labelled with the name of
        // the element MagicElemental.byId returns for it, or "Unknown" when that lookup gives
        // null.
        return NameMap.of(0, Arrays.asList(0, 1, 2, 3, 4, 5, 6))
                .id(elementalId -> {
                    MagicElemental elemental = MagicElemental.byId(elementalId);
                    return elemental != null ? elemental.getName().getString() : "Unknown";
                })
                .create();
    }

    /**
     * Get alt title for UI
     */
    @Override
    @OnlyIn(Dist.CLIENT)
    public Component getAltTitle() {
        // Joins the label of each enabled section with " + ", in the same order as claim; for
        // example a skill plus a reset counter of 3 shows "<skill name> + Reset Counter: +3".
        StringBuilder sb = new StringBuilder();

        // Skill reward title
        if (enableSkillReward) {
            // Uses the registered skill's display name when one exists, otherwise the raw id text.
            ManasSkill skill = SkillAPI.getSkillRegistry().getValue(skillId);
            String skillName = (skill != null) ? skill.getName().getString() : skillId.toString();
            if (sb.length() > 0)
                sb.append(" + ");
            sb.append(skillName);
        }

        // Race reward title
        if (enableRaceReward) {
            Race race = TensuraRaces.RACE_REGISTRY.get().getValue(raceId);
            String raceName = (race != null) ? race.getName().getString() : raceId.toString();
            if (sb.length() > 0)
                sb.append(" + ");
            sb.append(raceName);
        }

        // EP/MP/AP reward title
        if (enableEPMPAPReward) {
            if (sb.length() > 0)
                sb.append(" + ");
            sb.append(epMpApResourceType.getDisplayName())
                    .append(": +")
                    .append(epMpApAmount);
        }

        // Spirit reward title
        if (enableSpiritReward) {
            int elementalId = getElementalId(spiritId);
            // A spirit id that getElementalId rejects adds nothing to the title.
            if (elementalId >= 0 && elementalId <= 6) {
                MagicElemental elemental = MagicElemental.byId(elementalId);
                if (sb.length() > 0)
                    sb.append(" + ");
                sb.append(elemental != null ? elemental.getName().getString() : "Spirit")
                        .append(" Lv.")
                        .append(spiritLevel);
            }
        }

        // Reset Counter reward title
        if (enableResetCounterReward) {
            if (sb.length() > 0)
                sb.append(" + ");
            sb.append("Reset Counter: +")
                    .append(resetCounter);
        }

        // If no rewards configured, show default title
        if (sb.length() > 0) {
            return Component.m_237113_(sb.toString());
        }

        return Component.m_237113_("Tensura Custom Reward");
    }

}

/*
 * A quest task that checks a player against up to five optional conditions: owning a skill, being
 * a race (or one linked to it by evolution), reaching an EP/MP/AP amount, having a spirit at some
 * level, and a reset counter read as prestige. Settings are stored as NBT through
 * writeData/readData, sent to clients through writeNetData/readNetData in a fixed field order, and
 * edited on the client through getConfig. The task framework calls submitTask at the interval
 * returned by autoSubmitOnPlayerTick. submitTask saves the lowest progress among enabled sections,
 * and once every section is met it applies the consume options and saves full progress.
 * getMaxProgress and updateCheckTimer are re-run after loading so the progress target and polling
 * match the enabled flags.
 */
package com.renravia.tensurajs.ftbquests.task;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.tensura.ability.magic.MagicElemental;
import com.github.manasmods.tensura.capability.skill.TensuraSkillCapability;
import com.github.manasmods.tensura.race.Race;
import com.github.manasmods.tensura.registry.race.TensuraRaces;
import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.bindings.TensuraRaceBinding;
import com.renravia.tensurajs.bindings.TensuraSkillsBinding;
import com.renravia.tensurajs.ftbquests.config.SkillConfig;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftblibrary.config.Tristate;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.CustomTask;
import dev.ftb.mods.ftbquests.quest.task.TaskType;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class TensuraCustomTask extends CustomTask {

    /**
     * Each enable flag decides whether its section takes part in progress, saving, syncing and the
     * config screen; a disabled section keeps its field values but they are ignored.
     */
    public boolean enableSkillTask = false;
    public ResourceLocation skillId = new ResourceLocation("tensura", "common_skill");
    /**
     * Number of successful checks needed, since submitTask adds one to the task's progress on each
     * check while the skill is held.
     */
    public long skillAmount = 1L;
    /**
     * DEFAULT resolves to the chapter file's defaultTeamConsumeItems setting wherever the Tristate
     * is read in this class.
     */
    public Tristate skillConsume = Tristate.DEFAULT;
    public boolean skillMaxMastery = false;

    public boolean enableRaceTask = false;
    public ResourceLocation raceId = new ResourceLocation("tensura", "human");
    /**
     * When true, hasRace also accepts a race linked to raceId by a next or previous evolution.
     */
    public boolean raceCheckEvolution = true;

    public boolean enableEPMPAPTask = false;
    public EPMPAPTask.ResourceType epMpApResourceType = EPMPAPTask.ResourceType.EP_CURRENT;
    /**
     * Serves both as the threshold to reach and as the amount removed when the EP/MP/AP consume
     * option applies.
     */
    public long epMpApAmount = 1000L;
    public Tristate epMpApConsume = Tristate.DEFAULT;

    public boolean enableSpiritTask = false;
    public ResourceLocation spiritId = new ResourceLocation("tensura", "fire_spirit");
    public int spiritLevel = 1;
    public Tristate spiritConsume = Tristate.DEFAULT;

    public boolean enableResetCounterTask = false;
    /**
     * Compared with the player's prestige using >=, so the default of 0 is met by every player.
     */
    public int requiredResetCounter = 0;

    public TensuraCustomTask(Quest quest) {
        super(quest);
        // Starting values only; readData and readNetData recompute maxProgress and checkTimer from
        // the loaded flags.
        this.maxProgress = 1L;
        this.checkTimer = 20;
    }

    @Override
    public TaskType getType() {
        return TaskTypes.CUSTOM;
    }

    @Override
    public long getMaxProgress() {
        // Takes the largest target among enabled sections, e.g. skill amount 5, EP amount 1000 and
        // race enabled give 1000; the skill and EP targets share one bar although one counts
        // checks and the other counts resource units.
        long max = 0L;
        if (enableSkillTask) {
            max = Math.max(max, skillAmount > 0 ? skillAmount : 0);
        }
        if (enableEPMPAPTask) {
            max = Math.max(max, epMpApAmount);
        }
        if (enableRaceTask || enableSpiritTask || enableResetCounterTask) {
            max = Math.max(max, 1L);
        }
        // Falls back to 1 when nothing is enabled or every target is 0, which can happen because
        // the EP amount may be configured as 0.
        return max > 0 ? max : 1L;
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);

        // Only enabled sections write keys, and some defaults are left out (skill_amount only
        // above 1, skill_max_mastery only when true, race_check_evolution only when false), so
        // readData must restore those defaults when the keys are absent.
        if (enableSkillTask) {
            nbt.m_128379_("enable_skill_task", true);
            nbt.m_128359_("skill_id", skillId.toString());
            if (skillAmount > 1L) {
                nbt.m_128356_("skill_amount", skillAmount);
            }
            skillConsume.write(nbt, "skill_consume");
            if (skillMaxMastery) {
                nbt.m_128379_("skill_max_mastery", true);
            }
        }

        if (enableRaceTask) {
            nbt.m_128379_("enable_race_task", true);
            nbt.m_128359_("race_id", raceId.toString());
            if (!raceCheckEvolution) {
                nbt.m_128379_("race_check_evolution", false);
            }
        }

        if (enableEPMPAPTask) {
            nbt.m_128379_("enable_ep_mp_ap_task", true);
            nbt.m_128359_("ep_mp_ap_resource_type", epMpApResourceType.name());
            nbt.m_128356_("ep_mp_ap_amount", epMpApAmount);
            epMpApConsume.write(nbt, "ep_mp_ap_consume");
        }

        if (enableSpiritTask) {
            nbt.m_128379_("enable_spirit_task", true);
            nbt.m_128359_("spirit_id", spiritId.toString());
            nbt.m_128405_("spirit_level", spiritLevel);
            spiritConsume.write(nbt, "spirit_consume");
        }

        if (enableResetCounterTask) {
            nbt.m_128379_("enable_reset_counter_task", true);
            nbt.m_128405_("required_reset_counter", requiredResetCounter);
        }
    }

    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);

        // An absent flag reads as false, so the section's fields keep whatever values they already
        // had.
        enableSkillTask = nbt.m_128471_("enable_skill_task");
        if (enableSkillTask) {
            String skillIdStr = nbt.m_128461_("skill_id");
            try {
                // Empty ids fall back to tensura:common_skill and a bare path gets the tensura
                // namespace, e.g. "sage" becomes tensura:sage.
                if (skillIdStr.isEmpty()) {
                    skillId = new ResourceLocation("tensura", "common_skill");
                } else if (skillIdStr.indexOf(':') == -1) {
                    skillId = new ResourceLocation("tensura", skillIdStr);
                } else {
                    skillId = new ResourceLocation(skillIdStr);
                }
            } catch (Exception e) {
                TensuraJS.LOGGER.error("Failed to parse skill_id '{}' as ResourceLocation, using default", skillIdStr, e);
                skillId = new ResourceLocation("tensura", "common_skill");
            }
            // A missing key means 1, matching writeData, which only writes amounts above 1.
            skillAmount = nbt.m_128441_("skill_amount") ? nbt.m_128454_("skill_amount") : 1L;
            skillConsume = Tristate.read(nbt, "skill_consume");
            skillMaxMastery = nbt.m_128471_("skill_max_mastery");
        }

        enableRaceTask = nbt.m_128471_("enable_race_task");
        if (enableRaceTask) {
            // Unlike skill_id, the race id is parsed with no namespace or fallback handling.
            raceId = new ResourceLocation(nbt.m_128461_("race_id"));
            // Absent key means true; when present the stored value is used, and writeData only
            // ever stores false.
            raceCheckEvolution = !nbt.m_128441_("race_check_evolution") || nbt.m_128471_("race_check_evolution");
        }

        enableEPMPAPTask = nbt.m_128471_("enable_ep_mp_ap_task");
        if (enableEPMPAPTask) {
            try {
                // valueOf throws on an empty or unknown enum name, which is caught and replaced
                // with EP_CURRENT.
                epMpApResourceType = EPMPAPTask.ResourceType.valueOf(nbt.m_128461_("ep_mp_ap_resource_type"));
            } catch (Exception e) {
                epMpApResourceType = EPMPAPTask.ResourceType.EP_CURRENT;
            }
            epMpApAmount = nbt.m_128454_("ep_mp_ap_amount");
            epMpApConsume = Tristate.read(nbt, "ep_mp_ap_consume");
        }

        enableSpiritTask = nbt.m_128471_("enable_spirit_task");
        if (enableSpiritTask) {
            spiritId = new ResourceLocation(nbt.m_128461_("spirit_id"));
            spiritLevel = nbt.m_128451_("spirit_level");
            spiritConsume = Tristate.read(nbt, "spirit_consume");
        }

        enableResetCounterTask = nbt.m_128471_("enable_reset_counter_task");
        if (enableResetCounterTask) {
            requiredResetCounter = nbt.m_128451_("required_reset_counter");
        }

        // Done after every section is read so the progress target and poll interval match the
        // loaded flags.
        this.maxProgress = getMaxProgress();
        updateCheckTimer();
    }

    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);

        // Each section writes its flag and then its fields only when enabled; readNetData must
        // read the same values in the same order and types, or every later field is misread.
        buffer.writeBoolean(enableSkillTask);
        if (enableSkillTask) {
            buffer.m_130085_(skillId);
            buffer.writeLong(skillAmount);
            skillConsume.write(buffer);
            buffer.writeBoolean(skillMaxMastery);
        }

        buffer.writeBoolean(enableRaceTask);
        if (enableRaceTask) {
            buffer.m_130085_(raceId);
            buffer.writeBoolean(raceCheckEvolution);
        }

        buffer.writeBoolean(enableEPMPAPTask);
        if (enableEPMPAPTask) {
            // Paired with the enum read in readNetData, so reordering ResourceType constants
            // changes what both sides agree on.
            buffer.m_130068_(epMpApResourceType);
            buffer.writeLong(epMpApAmount);
            epMpApConsume.write(buffer);
        }

        buffer.writeBoolean(enableSpiritTask);
        if (enableSpiritTask) {
            buffer.m_130085_(spiritId);
            buffer.writeInt(spiritLevel);
            spiritConsume.write(buffer);
        }

        buffer.writeBoolean(enableResetCounterTask);
        if (enableResetCounterTask) {
            buffer.writeInt(requiredResetCounter);
        }
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        // Mirrors writeNetData field by field; any change to one side must be made to the other.
        super.readNetData(buffer);

        enableSkillTask = buffer.readBoolean();
        if (enableSkillTask) {
            skillId = buffer.m_130281_();
            skillAmount = buffer.readLong();
            skillConsume = Tristate.read(buffer);
            skillMaxMastery = buffer.readBoolean();
        }

        enableRaceTask = buffer.readBoolean();
        if (enableRaceTask) {
            raceId = buffer.m_130281_();
            raceCheckEvolution = buffer.readBoolean();
        }

        enableEPMPAPTask = buffer.readBoolean();
        if (enableEPMPAPTask) {
            epMpApResourceType = buffer.m_130066_(EPMPAPTask.ResourceType.class);
            epMpApAmount = buffer.readLong();
            epMpApConsume = Tristate.read(buffer);
        }

        enableSpiritTask = buffer.readBoolean();
        if (enableSpiritTask) {
            spiritId = buffer.m_130281_();
            spiritLevel = buffer.readInt();
            spiritConsume = Tristate.read(buffer);
        }

        enableResetCounterTask = buffer.readBoolean();
        if (enableResetCounterTask) {
            requiredResetCounter = buffer.readInt();
        }

        // Same recompute as readData, so client-side progress bars use the synced flags.
        this.maxProgress = getMaxProgress();
        updateCheckTimer();
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void getConfig(ConfigGroup config) {
        super.getConfig(config);

        // Changing an enable flag re-runs updateCheckTimer so the poll interval follows the new
        // set of sections.
        config.addBool("enable_skill_task", enableSkillTask, e -> {
            enableSkillTask = e;
            updateCheckTimer();
        }, false).setNameKey("tensurajs.task.skill.enable");

        // A section's fields are added only if its flag is already set when the group is built.
        if (enableSkillTask) {
            ResourceLocation defaultSkillId = new ResourceLocation("tensura", "common_skill");
            SkillConfig skillConfig = new SkillConfig();
            config.add("skill_id", skillConfig, skillId, e -> {
                skillId = e;
            }, defaultSkillId).setNameKey("tensurajs.task.skill.skill_id");
            // Minimum 1 keeps at least one check required; the setter also refreshes maxProgress
            // because the skill amount can be the largest target.
            config.addLong("skill_amount", skillAmount, e -> {
                skillAmount = e;
                maxProgress = getMaxProgress();
            }, 1L, 1L, Long.MAX_VALUE).setNameKey("tensurajs.task.skill.amount");
            config.addEnum("skill_consume", skillConsume, e -> skillConsume = e, Tristate.NAME_MAP).setNameKey("tensurajs.task.skill.consume");
            config.addBool("skill_max_mastery", skillMaxMastery, e -> skillMaxMastery = e, false).setNameKey("tensurajs.task.skill.max_mastery");
        }

        config.addBool("enable_race_task", enableRaceTask, e -> {
            enableRaceTask = e;
            updateCheckTimer();
        }, false).setNameKey("tensurajs.task.race.enable");

        if (enableRaceTask) {
            // An invalid id string leaves raceId unchanged because the exception is ignored.
            config.addString("race_id", raceId.toString(), e -> {
                try {
                    raceId = new ResourceLocation(e);
                } catch (Exception ignored) {
                }
            }, "tensura:human").setNameKey("tensurajs.task.race.race_id");
            config.addBool("race_check_evolution", raceCheckEvolution, e -> raceCheckEvolution = e, true).setNameKey("tensurajs.task.race.check_evolution");
        }

        config.addBool("enable_ep_mp_ap_task", enableEPMPAPTask, e -> {
            enableEPMPAPTask = e;
            updateCheckTimer();
        }, false).setNameKey("tensurajs.task.ep_mp_ap.enable");

        if (enableEPMPAPTask) {
            config.addEnum("ep_mp_ap_resource_type", epMpApResourceType, e -> {
                epMpApResourceType = e;
                maxProgress = getMaxProgress();
            }, EPMPAPTask.RESOURCE_TYPE_NAME_MAP).setNameKey("tensurajs.task.ep_mp_ap.resource_type");
            config.addLong("ep_mp_ap_amount", epMpApAmount, e -> {
                epMpApAmount = e;
                maxProgress = getMaxProgress();
            }, 1000L, 0L, Long.MAX_VALUE).setNameKey("tensurajs.task.ep_mp_ap.amount");
            config.addEnum("ep_mp_ap_consume", epMpApConsume, e -> epMpApConsume = e, Tristate.NAME_MAP).setNameKey("tensurajs.task.ep_mp_ap.consume");
        }

        config.addBool("enable_spirit_task", enableSpiritTask, e -> {
            enableSpiritTask = e;
            updateCheckTimer();
        }, false).setNameKey("tensurajs.task.spirit.enable");

        if (enableSpiritTask) {
            // The spirit is edited as an elemental index 0–6 rather than an id; the setter
            // rebuilds tensura:<element>_spirit, e.g. picking 2 stores tensura:fire_spirit.
            config.addEnum("spirit_elemental", 
                    getElementalId(spiritId),
                    e -> {
                        spiritId = getSpiritIdFromElemental(e);
                    },
                    getSpiritElementalNameMap()).setNameKey("tensurajs.task.spirit.spirit_elemental");
            
            config.addInt("spirit_level", spiritLevel, e -> spiritLevel = e, 1, 1, Integer.MAX_VALUE).setNameKey("tensurajs.task.spirit.level");
            config.addEnum("spirit_consume", spiritConsume, e -> spiritConsume = e, Tristate.NAME_MAP).setNameKey("tensurajs.task.spirit.consume");
        }

        config.addBool("enable_reset_counter_task", enableResetCounterTask, e -> {
            enableResetCounterTask = e;
            updateCheckTimer();
        }, false).setNameKey("tensurajs.task.reset_counter.enable");

        if (enableResetCounterTask) {
            // Minimum 0, which every player meets.
            config.addInt("required_reset_counter", requiredResetCounter, e -> requiredResetCounter = e, 0, 0, Integer.MAX_VALUE).setNameKey("tensurajs.task.reset_counter.required");
        }
    }

    /**
     * Chooses the poll interval: 20 when the EP/MP/AP, race, spirit or reset counter section is
     * enabled, or when the skill section is enabled without consuming. A task with only a
     * consuming skill section, or nothing enabled, gets 0. Reads quest.chapter.file, so the quest
     * must already belong to a chapter.
     */
    private void updateCheckTimer() {
        if (enableEPMPAPTask) {
            checkTimer = 20;
        } else if (enableSkillTask && !skillConsume.get(quest.chapter.file.defaultTeamConsumeItems)) {
            checkTimer = 20;
        } else if (enableRaceTask || enableSpiritTask || enableResetCounterTask) {
            checkTimer = 20;
        } else {
            checkTimer = 0;
        }
    }

    @Override
    public int autoSubmitOnPlayerTick() {
        // Returns the interval last set by updateCheckTimer, so the framework polls this task only
        // as configured there.
        return checkTimer;
    }

    @Override
    public boolean checkOnLogin() {
        // Login does not trigger a check; progress changes only through submitTask.
        return false;
    }

    @Override
    public void submitTask(TeamData teamData, ServerPlayer player, ItemStack craftedItem) {
        // A completed task is never re-evaluated, so consume options cannot apply twice.
        if (teamData.isCompleted(this)) {
            return;
        }

        long currentProgress = teamData.getProgress(this);
        long totalMaxProgress = getMaxProgress();
        // Long.MAX_VALUE acts as a sentinel: each enabled section lowers it to that section's own
        // progress with Math.min, and allMet records whether every section is satisfied.
        long newProgressValue = Long.MAX_VALUE;
        boolean allMet = true;

        if (enableSkillTask) {
            if (hasSkill(player)) {
                // Skill progress grows by one per check while the skill is held, capped at
                // skillAmount, e.g. amount 3 with saved progress 1 gives 2 and leaves allMet
                // false. The base is the whole task's saved progress, which other sections also
                // lower.
                long potentialProgress = currentProgress + 1;
                long cappedProgress = Math.min(potentialProgress, skillAmount);
                newProgressValue = Math.min(newProgressValue, cappedProgress);
                if (cappedProgress < skillAmount) {
                    allMet = false;
                }
            } else {
                allMet = false;
                // Without the skill, a consuming task only drops to 0 for this pass, while a
                // non-consuming task resets progress to 0 and returns at once, skipping every
                // later section.
                if (skillConsume.get(quest.chapter.file.defaultTeamConsumeItems)) {
                    newProgressValue = Math.min(newProgressValue, 0L);
                } else {
                    teamData.setProgress(this, 0L);
                    return;
                }
            }
        }

        if (enableRaceTask) {
            if (hasRace(player)) {
                // Race progress is simply 1 when matched and 0 otherwise.
                newProgressValue = Math.min(newProgressValue, 1L);
            } else {
                newProgressValue = Math.min(newProgressValue, 0L);
                allMet = false;
            }
        }

        if (enableEPMPAPTask) {
            long currentEPMPAP = getEPMPAPCurrentValue(player);
            // EP/MP/AP progress is the live value capped at the amount, e.g. 600 of 1000 gives
            // 600.
            long cappedProgress = Math.min(currentEPMPAP, epMpApAmount);
            newProgressValue = Math.min(newProgressValue, cappedProgress);

            // Consumption happens once, when every enabled section is met.
            if (currentEPMPAP < epMpApAmount) {
                allMet = false;
            }
        }

        if (enableSpiritTask) {
            if (hasSpirit(player)) {
                newProgressValue = Math.min(newProgressValue, 1L);
                
            } else {
                allMet = false;
                // Same two outcomes as the skill section when the spirit level is not reached.
                if (spiritConsume.get(quest.chapter.file.defaultTeamConsumeItems)) {
                    newProgressValue = Math.min(newProgressValue, 0L);
                } else {
                    teamData.setProgress(this, 0L);
                    return;
                }
            }
        }

        if (enableResetCounterTask) {
            // The reset counter is read as the player's prestige through the binding.
            int currentResetCounter = TensuraPlayerBinding.getPrestige(player);
            if (currentResetCounter >= requiredResetCounter) {
                newProgressValue = Math.min(newProgressValue, 1L);
            } else {
                newProgressValue = Math.min(newProgressValue, 0L);
                allMet = false;
            }
        }

        // Still at the sentinel only when no section is enabled, in which case nothing is saved.
        if (newProgressValue == Long.MAX_VALUE) {
            return;
        }

        // Once every enabled section is met, the consume options are applied and the task is
        // saved at its full max progress. Otherwise the lowest section progress is saved.
        if (allMet) {
            // The id is given the tensura namespace when it has none, the same way hasSkill
            // prepares it, before the skill is revoked.
            if (enableSkillTask && skillConsume.get(quest.chapter.file.defaultTeamConsumeItems)) {
                String skillIdStr = skillId.toString();
                if (skillIdStr.indexOf(':') == -1) {
                    skillIdStr = "tensura:" + skillIdStr;
                }
                TensuraSkillsBinding.revokeSkill(player, skillIdStr);
            }
            if (enableEPMPAPTask && epMpApConsume.get(quest.chapter.file.defaultTeamConsumeItems)) {
                consumeEPMPAPResource(player);
            }
            if (enableSpiritTask && spiritConsume.get(quest.chapter.file.defaultTeamConsumeItems)) {
                int elementalId = getElementalId(spiritId);
                // Only ids that map to an elemental 0–6 are consumed; the spirit level is set to 0
                // and the capability is synced to the client.
                if (elementalId >= 0 && elementalId <= 6) {
                    TensuraSkillCapability.getFrom(player).ifPresent(cap ->
                        cap.setSpiritLevel(player, elementalId, 0)
                    );
                    TensuraSkillCapability.sync(player);
                }
            }
            // With every section met, the saved progress jumps to the full target, e.g. EP amount
            // 1000 alone with 1200 available saves 1000 after consuming.
            newProgressValue = totalMaxProgress;
        }
        // The clamp keeps any section's value from exceeding the task's target.
        teamData.setProgress(this, Math.min(newProgressValue, totalMaxProgress));
    }

    private boolean hasSkill(ServerPlayer player) {
        if (player == null || skillId == null) {
            TensuraJS.LOGGER.warn("TensuraCustomTask.hasSkill: player or skillId is null");
            return false;
        }

        // hasSkill first asks the binding with a namespaced string, then looks up the registry
        // with the unmodified skillId, finds the player's instance, rejects it when its remove
        // time is anything other than -1, and finally checks mastery if required.
        String skillIdStr = skillId.toString();
        if (skillIdStr.indexOf(':') == -1) {
            TensuraJS.LOGGER.warn("TensuraCustomTask.hasSkill: skillId '{}' is missing colon, assuming tensura namespace", skillIdStr);
            skillIdStr = "tensura:" + skillIdStr;
        }

        if (!TensuraSkillsBinding.hasSkill(player, skillIdStr)) {
            return false;
        }

        ManasSkill skill = SkillAPI.getSkillRegistry().getValue(skillId);
        if (skill == null) {
            return false;
        }
        Optional<ManasSkillInstance> instanceOpt = SkillAPI.getSkillsFrom(player).getSkill(skill);
        if (instanceOpt.isEmpty()) {
            return false;
        }

        ManasSkillInstance instance = instanceOpt.get();
        if (instance.getRemoveTime() != -1) {
            return false;
        }

        if (skillMaxMastery) {
            // Mastery must reach the skill's own maximum; a lower value counts as not having the
            // skill.
            return instance.getMastery() >= skill.getMaxMastery();
        }

        return true;
    }

    private boolean hasRace(ServerPlayer player) {
        if (player == null || raceId == null) {
            return false;
        }

        String currentRaceStr = TensuraRaceBinding.getRace(player);
        // The binding's "unknown" result is treated the same as no race.
        if (currentRaceStr == null || currentRaceStr.equals("unknown")) {
            return false;
        }

        ResourceLocation currentRaceId = new ResourceLocation(currentRaceStr);
        // An exact id match succeeds regardless of raceCheckEvolution.
        if (currentRaceId.equals(raceId)) {
            return true;
        }

        if (raceCheckEvolution) {
            Race taskRace = TensuraRaces.RACE_REGISTRY.get().getValue(raceId);
            Race currentRace = TensuraRaces.RACE_REGISTRY.get().getValue(currentRaceId);

            if (taskRace != null && currentRace != null) {
                // Accepts the current race if it is one of the task race's next evolutions, or if
                // the task race is among the current race's previous evolutions; both races must
                // be found in the registry.
                for (Race nextRace : taskRace.getNextEvolutions(player)) {
                    ResourceLocation nextRaceId = TensuraRaces.RACE_REGISTRY.get().getKey(nextRace);
                    if (nextRaceId != null && nextRaceId.equals(currentRaceId)) {
                        return true;
                    }
                }

                for (Race prevRace : currentRace.getPreviousEvolutions(player)) {
                    ResourceLocation prevRaceId = TensuraRaces.RACE_REGISTRY.get().getKey(prevRace);
                    if (prevRaceId != null && prevRaceId.equals(raceId)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private long getEPMPAPCurrentValue(ServerPlayer player) {
        if (player == null) {
            return 0L;
        }

        // Each value is cast from double to long, which drops the fraction, e.g. 999.9 becomes 999
        // and does not meet an amount of 1000.
        switch (epMpApResourceType) {
            case EP_MAX:
                return (long) TensuraPlayerBinding.getMaxEP(player);
            case EP_CURRENT:
                return (long) TensuraPlayerBinding.getCurrentEP(player);
            case MP_MAX:
                return (long) TensuraPlayerBinding.getMaxMagicule(player);
            case MP_CURRENT:
                return (long) TensuraPlayerBinding.getCurrentMagicule(player);
            case AP_MAX:
                return (long) TensuraPlayerBinding.getMaxAura(player);
            case AP_CURRENT:
                return (long) TensuraPlayerBinding.getCurrentAura(player);
            default:
                return 0L;
        }
    }

    private void consumeEPMPAPResource(ServerPlayer player) {
        long amount = epMpApAmount;

        switch (epMpApResourceType) {
            case EP_MAX: {
                double maxMagicule = TensuraPlayerBinding.getMaxMagicule(player);
                double maxAura = TensuraPlayerBinding.getMaxAura(player);
                double totalEP = maxMagicule + maxAura;
                
                // The amount is split by each pool's share of the total max, e.g. max MP 3000, max
                // AP 1000 and amount 1000 take 750 from MP and 250 from AP; nothing changes when
                // the total is below the amount.
                if (totalEP > 0 && totalEP >= amount) {
                    double mpRatio = maxMagicule / totalEP;
                    double apRatio = maxAura / totalEP;
                    
                    double mpToConsume = amount * mpRatio;
                    double apToConsume = amount * apRatio;
                    
                    TensuraPlayerBinding.setMaxMagicule(player, Math.max(0, maxMagicule - mpToConsume));
                    TensuraPlayerBinding.setMaxAura(player, Math.max(0, maxAura - apToConsume));
                }
                break;
            }
            case EP_CURRENT: {
                double currentMagicule = TensuraPlayerBinding.getCurrentMagicule(player);
                double currentAura = TensuraPlayerBinding.getCurrentAura(player);
                double totalEP = currentMagicule + currentAura;
                
                // Current values are split the same way by their share of the current total, with
                // no check that the total covers the amount.
                if (totalEP > 0) {
                    double mpRatio = currentMagicule / totalEP;
                    double apRatio = currentAura / totalEP;
                    
                    double mpToConsume = amount * mpRatio;
                    double apToConsume = amount * apRatio;
                    
                    TensuraPlayerBinding.addMagicule(player, -mpToConsume);
                    TensuraPlayerBinding.addAura(player, -apToConsume);
                }
                break;
            }
            case MP_MAX: {
                double max = TensuraPlayerBinding.getMaxMagicule(player);
                // The max is lowered only when it covers the whole amount; otherwise nothing is
                // removed.
                if (max >= amount) {
                    TensuraPlayerBinding.setMaxMagicule(player, max - amount);
                }
                break;
            }
            case MP_CURRENT: {
                // Subtracts the full amount from current magicule with no bound check in this
                // method.
                TensuraPlayerBinding.addMagicule(player, -amount);
                break;
            }
            case AP_MAX: {
                double max = TensuraPlayerBinding.getMaxAura(player);
                if (max >= amount) {
                    TensuraPlayerBinding.setMaxAura(player, max - amount);
                }
                break;
            }
            case AP_CURRENT: {
                // Subtracts the full amount from current aura with no bound check in this method.
                TensuraPlayerBinding.addAura(player, -amount);
                break;
            }
        }
    }

    private boolean hasSpirit(ServerPlayer player) {
        if (player == null || spiritId == null) {
            return false;
        }

        // Ids that do not end in a known element name give -1 and fail the check.
        int elementalId = getElementalId(spiritId);
        if (elementalId < 0 || elementalId > 6) {
            return false;
        }

        int currentLevel = TensuraSkillCapability.getSpiritLevel(player, elementalId);
        // Passes when the stored level is at least spiritLevel, so higher levels also count.
        return currentLevel >= spiritLevel;
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public Component getAltTitle() {
        StringBuilder sb = new StringBuilder();

        // Joins the enabled sections with " + ", using registry display names and falling back to
        // the raw id when a lookup fails.
        if (enableSkillTask) {
            ManasSkill skill = SkillAPI.getSkillRegistry().getValue(skillId);
            String skillName = skill != null ? skill.getName().getString() : skillId.toString();
            if (sb.length() > 0) sb.append(" + ");
            sb.append(skillName);
        }

        if (enableRaceTask) {
            Race race = TensuraRaces.RACE_REGISTRY.get().getValue(raceId);
            String raceName = race != null ? race.getName().getString() : raceId.toString();
            if (sb.length() > 0) sb.append(" + ");
            sb.append(raceName);
        }

        if (enableEPMPAPTask) {
            if (sb.length() > 0) sb.append(" + ");
            sb.append(epMpApResourceType.getDisplayName()).append(": ").append(epMpApAmount);
        }

        if (enableSpiritTask) {
            int elementalId = getElementalId(spiritId);
            // A spirit id that maps to no elemental adds nothing to the title.
            if (elementalId >= 0 && elementalId <= 6) {
                MagicElemental elemental = MagicElemental.byId(elementalId);
                if (sb.length() > 0) sb.append(" + ");
                sb.append(elemental != null ? elemental.getName().getString() : "Spirit")
                  .append(" Lv.").append(spiritLevel);
            }
        }

        if (enableResetCounterTask) {
            if (sb.length() > 0) sb.append(" + ");
            // e.g. a required count of 2 shows as "Reset Counter: 2".
            sb.append("Reset Counter: ").append(requiredResetCounter);
        }

        // A task with no enabled section shows a fixed default title.
        return sb.length() > 0 ? Component.m_237113_(sb.toString()) : Component.m_237113_("Tensura Custom Task");
    }

    // Maps a "<element>_spirit" path to its elemental id (0-6), or -1 if unknown
    private int getElementalId(ResourceLocation spiritId) {
        String path = spiritId.m_135815_();
        if (path.endsWith("_spirit")) {
            // Removes the 7-character "_spirit" suffix and lowercases only the element part, so
            // "Fire_spirit" matches but the suffix must be lowercase; "flame" and "dark" are
            // accepted as aliases.
            String elementalName = path.substring(0, path.length() - 7).toLowerCase();
            switch (elementalName) {
                case "fire":
                case "flame":
                    return 2;
                case "water":
                    return 5;
                case "earth":
                    return 1;
                case "wind":
                    return 6;
                case "space":
                    return 4;
                case "light":
                    return 3;
                case "darkness":
                case "dark":
                    return 0;
            }
        }
        return -1;
    }

    private ResourceLocation getSpiritIdFromElemental(int elementalId) {
        String elementalName;
        // Inverse of getElementalId using the main names only, so editing tensura:flame_spirit
        // saves tensura:fire_spirit, and any index outside 0–6 becomes fire.
        switch (elementalId) {
            case 0:
                elementalName = "darkness";
                break;
            case 1:
                elementalName = "earth";
                break;
            case 2:
                elementalName = "fire";
                break;
            case 3:
                elementalName = "light";
                break;
            case 4:
                elementalName = "space";
                break;
            case 5:
                elementalName = "water";
                break;
            case 6:
                elementalName = "wind";
                break;
            default:
                elementalName = "fire";
                break;
        }
        return new ResourceLocation("tensura", elementalName + "_spirit");
    }

    private NameMap<Integer> getSpiritElementalNameMap() {
        // Offers indices 0–6 with 0 as the default, labelled with MagicElemental names or
        // "Unknown" when byId finds none.
        return NameMap.of(0, Arrays.asList(0, 1, 2, 3, 4, 5, 6))
                .id(e -> {
                    MagicElemental elemental = MagicElemental.byId(e);
                    return elemental != null ? elemental.getName().getString() : "Unknown";
                })
                .create();
    }
}

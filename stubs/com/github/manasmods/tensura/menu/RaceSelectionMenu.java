// Stand-in for Tensura's RaceSelectionMenu (outside code): the menu where a player who reincarnates into the world (one
// who joins without a race) picks a starting race (one no other race evolves into) and may take one of the skills the
// reincarnation offers: the common skills it lacks and, with uniques, the unique skills no one has obtained yet
// (Tensura's unique-skill save data), then a second offer of those uniques (a hybrid's also of the ultimate skills).
// Choosing sets the race, learns the skill taken and grants the resistances a newcomer learns (learning syncs each).
package com.github.manasmods.tensura.menu;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.tensura.ability.SkillUtils;
import com.github.manasmods.tensura.ability.TensuraSkillInstance;
import com.github.manasmods.tensura.ability.skill.Skill;
import com.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.github.manasmods.tensura.race.Race;
import com.github.manasmods.tensura.registry.race.TensuraRaces;
import com.github.manasmods.tensura.world.savedata.UniqueSkillSaveData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import standin.TensuraNetworkStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RaceSelectionMenu {
    /** The skills offered to each player whose menu is open. */
    private static final Map<UUID, List<ManasSkill>> OFFERED = new ConcurrentHashMap<>();

    public static void open(ServerPlayer player, boolean includeUniques) {
        List<ManasSkill> offered = new ArrayList<>(getReincarnationSkills(player.m_9236_(), includeUniques, player));
        for (ManasSkill skill : getSecondReincarnationSkills(player.m_9236_(), false)) {
            if (!offered.contains(skill)) {
                offered.add(skill);
            }
        }
        OFFERED.put(player.m_20148_(), offered);
        List<String> races = new ArrayList<>();
        for (Race race : TensuraRaces.RACE_REGISTRY.get()) {
            if (race.getPreviousEvolutions(player).isEmpty()) {
                races.add(race.getRegistryName().toString());
            }
        }
        TensuraNetworkStandIn.openRaceSelection(player, races,
                offered.stream().map(skill -> skill.getRegistryName().toString()).toList());
    }

    /** The player's choice, from its client; a race that is not a starting one, or a skill not offered, is refused. */
    public static void choose(ServerPlayer player, ResourceLocation raceId, ResourceLocation skillId) {
        List<ManasSkill> offered = OFFERED.get(player.m_20148_());
        Race race = TensuraRaces.RACE_REGISTRY.get().getValue(raceId);
        ManasSkill skill = skillId == null ? null : SkillAPI.getSkillRegistry().getValue(skillId);
        if (offered == null || race == null || !race.getPreviousEvolutions(player).isEmpty()
                || (skillId != null && !offered.contains(skill))) {
            return;
        }
        OFFERED.remove(player.m_20148_());
        TensuraPlayerCapability.getFrom(player).ifPresent(cap -> cap.setRace(player, race, true));
        if (skill != null) {
            SkillUtils.learnSkill(player, skill);
        }
        grantLearningResistance(player);
    }

    public static List<ManasSkill> getReincarnationSkills(ServerLevel level, boolean includeUniques, Player player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        List<ManasSkill> skills = new ArrayList<>();
        for (ManasSkill skill : SkillAPI.getSkillRegistry().getValues()) {
            if (skill instanceof Skill tensuraSkill && storage.getSkill(skill).isEmpty()
                    && (tensuraSkill.getType() == Skill.SkillType.COMMON
                    || includeUniques && isFreeUnique(level, tensuraSkill))) {
                skills.add(skill);
            }
        }
        return skills;
    }

    public static List<ManasSkill> getSecondReincarnationSkills(ServerLevel level, boolean isHybrid) {
        List<ManasSkill> skills = new ArrayList<>();
        for (ManasSkill skill : SkillAPI.getSkillRegistry().getValues()) {
            if (skill instanceof Skill tensuraSkill && (isFreeUnique(level, tensuraSkill)
                    || isHybrid && tensuraSkill.getType() == Skill.SkillType.ULTIMATE)) {
                skills.add(skill);
            }
        }
        return skills;
    }

    private static boolean isFreeUnique(ServerLevel level, Skill skill) {
        return skill.getType() == Skill.SkillType.UNIQUE && !UniqueSkillSaveData.get(level).hasSkill(skill.getRegistryName());
    }

    /** Each resistance (not a nullification) the entity lacks, learnt with its point requirement still to gain. */
    public static void grantLearningResistance(LivingEntity entity) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        for (ManasSkill skill : SkillAPI.getSkillRegistry().getValues()) {
            if (skill instanceof ResistSkill resist && storage.getSkill(skill).isEmpty()
                    && resist.getResistType() != ResistSkill.ResistType.NULLIFICATION && resist.pointRequirement() != -1) {
                TensuraSkillInstance instance = new TensuraSkillInstance(skill);
                instance.setMastery(-resist.pointRequirement());
                storage.learnSkill(instance);
            }
        }
    }
}

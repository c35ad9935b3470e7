// Stand-in for ManasCore's EntitySkillCapabilityStorage (outside code): the SkillStorage attached to each living entity,
// with the map and sync under the names ManasCore's storage gives them; learning a skill syncs the changes.
package com.github.manasmods.manascore.capability.skill;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import java.util.HashMap;
import java.util.Optional;

public class EntitySkillCapabilityStorage extends SkillStorage {
    /** The storage's own map of learnt skills. */
    private final HashMap<ResourceLocation, ManasSkillInstance> skillInstances = (HashMap<ResourceLocation, ManasSkillInstance>) skills;

    public EntitySkillCapabilityStorage(Entity owner) {
        super(owner);
    }

    @Override
    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        return skill == null ? Optional.empty() : Optional.ofNullable(skillInstances.get(skill.getRegistryName()));
    }

    @Override
    public boolean learnSkill(ManasSkillInstance instance) {
        boolean learnt = super.learnSkill(instance);
        if (learnt) {
            syncChanges();
        }
        return learnt;
    }
}

// Stand-in for ManasCore's SkillAPI (outside code): the skill registry and each living entity's skills.
package com.github.manasmods.manascore.api.skills;

import com.github.manasmods.manascore.api.skills.capability.SkillStorage;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

public final class SkillAPI {
    private static final IForgeRegistry<ManasSkill> SKILLS = new ForgeRegistry<>(new ResourceLocation("manascore", "skills"), null);

    private SkillAPI() {
    }

    public static IForgeRegistry<ManasSkill> getSkillRegistry() {
        return SKILLS;
    }

    /** Null for an entity that holds no skills (one that is not living). */
    public static SkillStorage getSkillsFrom(Entity entity) {
        return entity.getCapability(SkillStorage.CAPABILITY).orElse(null);
    }
}

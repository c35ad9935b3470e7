// Stand-in for Tensura's UniqueSkillSaveData (outside code): the world's record of which player first obtained each
// unique skill, saved with the overworld.
package com.github.manasmods.tensura.world.savedata;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class UniqueSkillSaveData extends SavedData {
    private final Map<ResourceLocation, UUID> owners = new LinkedHashMap<>();

    public static UniqueSkillSaveData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(UniqueSkillSaveData::load, UniqueSkillSaveData::new, "tensura_unique_skills");
    }

    private static UniqueSkillSaveData load(CompoundTag tag) {
        UniqueSkillSaveData data = new UniqueSkillSaveData();
        for (String key : tag.m_128431_()) {
            data.owners.put(new ResourceLocation(key), tag.m_128342_(key));
        }
        return data;
    }

    public boolean hasSkill(ResourceLocation skill) {
        return owners.containsKey(skill);
    }

    public UUID getOwner(ResourceLocation skill) {
        return owners.get(skill);
    }

    public void addSkill(ResourceLocation skill, UUID owner) {
        owners.put(skill, owner);
        m_77762_();
    }

    public void removeSkill(ResourceLocation skill) {
        owners.remove(skill);
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        owners.forEach((skill, owner) -> tag.m_128362_(skill.toString(), owner));
        return tag;
    }
}

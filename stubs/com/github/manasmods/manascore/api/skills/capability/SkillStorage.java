// Stand-in for ManasCore's SkillStorage (outside code): the skills a living entity has learnt, saved with it.
// Learning posts UnlockSkillEvent (a cancelled one learns nothing), forgetting posts RemoveSkillEvent, and each
// tick runs cooldowns down and forgets a temporary skill whose remove time runs out.
package com.github.manasmods.manascore.api.skills.capability;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.event.RemoveSkillEvent;
import com.github.manasmods.manascore.api.skills.event.UnlockSkillEvent;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

import standin.TensuraNetworkStandIn;
import standin.AttachedData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class SkillStorage extends AttachedData<SkillStorage> {
    public static final Capability<SkillStorage> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    private final Entity owner;
    protected final Map<ResourceLocation, ManasSkillInstance> skills = new LinkedHashMap<>();

    public SkillStorage(Entity owner) {
        super(CAPABILITY);
        this.owner = owner;
    }

    public Entity getOwner() {
        return owner;
    }

    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        return skill == null ? Optional.empty() : Optional.ofNullable(skills.get(skill.getRegistryName()));
    }

    public Collection<ManasSkillInstance> getLearnedSkills() {
        return new ArrayList<>(skills.values());
    }

    /** False when the skill is unregistered, already learnt, or a listener cancels the unlock. */
    public boolean learnSkill(ManasSkillInstance instance) {
        ResourceLocation id = instance.getSkill().getRegistryName();
        if (id == null || skills.containsKey(id)) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new UnlockSkillEvent(owner, instance))) {
            return false;
        }
        skills.put(id, instance);
        return true;
    }

    public void forgetSkill(ManasSkill skill) {
        ManasSkillInstance instance = skills.get(skill.getRegistryName());
        if (instance != null) {
            MinecraftForge.EVENT_BUS.post(new RemoveSkillEvent(owner, instance));
            skills.remove(skill.getRegistryName());
        }
    }

    /** Sends a player owner's skills to its client. */
    public void syncChanges() {
        if (owner instanceof ServerPlayer player) {
            TensuraNetworkStandIn.sync(player, this);
        }
    }

    public void tick() {
        for (ManasSkillInstance instance : getLearnedSkills()) {
            if (instance.tick()) {
                forgetSkill(instance.getSkill());
            }
        }
    }

    @Override
    public CompoundTag serializeNBT() {
        ListTag list = new ListTag();
        skills.values().forEach(instance -> list.add(instance.toNBT()));
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("skills", list);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        skills.clear();
        for (Tag entry : tag.m_128437_("skills", 10)) {
            ManasSkillInstance instance = ManasSkillInstance.fromNBT((CompoundTag) entry);
            if (instance != null) {
                skills.put(instance.getSkill().getRegistryName(), instance);
            }
        }
    }
}

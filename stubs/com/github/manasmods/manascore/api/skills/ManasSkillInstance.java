// Stand-in for ManasCore's ManasSkillInstance (outside code): one entity's copy of a skill, with mastery, cooldowns,
// toggle, the mode it is in, remove time (-1 for a permanent skill) and a tag, saved to NBT (the mode is not).
package com.github.manasmods.manascore.api.skills;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private int mastery;
    private int removeTime = -1;
    private boolean toggled;
    private int mode;
    private final int[] cooldowns;
    private CompoundTag tag;

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
        this.cooldowns = new int[Math.max(1, skill.getModes(this))];
    }

    public ManasSkill getSkill() {
        return skill;
    }

    public int getMastery() {
        return mastery;
    }

    public void setMastery(int mastery) {
        this.mastery = mastery;
    }

    public int getRemoveTime() {
        return removeTime;
    }

    public void setRemoveTime(int removeTime) {
        this.removeTime = removeTime;
    }

    public boolean isMastered(LivingEntity entity) {
        return mastery >= skill.getMaxMastery();
    }

    public boolean isTemporarySkill() {
        return removeTime != -1;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    /** What the skill does as its key is pressed, released after keyTime ticks, or toggled (the player's skill keys,
     * standin.TensuraNetworkStandIn); the stand-in's skills do nothing of their own. */
    public void onPressed(LivingEntity entity) {
    }

    public void onRelease(LivingEntity entity, int keyTime) {
    }

    public void onToggleOn(LivingEntity entity) {
    }

    public void onToggleOff(LivingEntity entity) {
    }

    /** As many modes as the skill gives its instances, each with its cooldown. */
    public int getModes() {
        return cooldowns.length;
    }

    public int getCoolDown(int mode) {
        return mode >= 0 && mode < cooldowns.length ? cooldowns[mode] : 0;
    }

    public List<Integer> getCooldownList() {
        List<Integer> list = new ArrayList<>();
        for (int cooldown : cooldowns) {
            list.add(cooldown);
        }
        return list;
    }

    /** Sets the cooldown of every mode. */
    public void setCoolDowns(int cooldown) {
        Arrays.fill(cooldowns, cooldown);
    }

    /** The stand-in skills have no sub-skills. */
    public Map<ManasSkill, ManasSkillInstance> getSubInstances() {
        return Map.of();
    }

    public CompoundTag getTag() {
        return tag;
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    public void setTag(CompoundTag tag) {
        this.tag = tag;
    }

    /** Marks the instance for sending to the client; the stand-in has no client, so nothing is sent. */
    public void markDirty() {
    }

    /** One tick passes: cooldowns run down, and so does a positive remove time. True when the remove time ran out. */
    public boolean tick() {
        for (int i = 0; i < cooldowns.length; i++) {
            if (cooldowns[i] > 0) {
                cooldowns[i]--;
            }
        }
        if (removeTime > 0) {
            removeTime--;
            return removeTime == 0;
        }
        return false;
    }

    public CompoundTag toNBT() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128359_("skill", skill.getRegistryName().toString());
        nbt.m_128405_("Mastery", mastery);
        nbt.m_128405_("RemoveTime", removeTime);
        nbt.m_128379_("Toggled", toggled);
        nbt.m_128385_("CoolDowns", cooldowns.clone());
        if (tag != null) {
            nbt.m_128365_("tag", tag.m_6426_());
        }
        return nbt;
    }

    /** Null when the saved skill is no longer registered. */
    public static ManasSkillInstance fromNBT(CompoundTag nbt) {
        ManasSkill skill = SkillAPI.getSkillRegistry().getValue(new ResourceLocation(nbt.m_128461_("skill")));
        if (skill == null) {
            return null;
        }
        ManasSkillInstance instance = skill.createDefaultInstance();
        instance.mastery = nbt.m_128451_("Mastery");
        instance.removeTime = nbt.m_128451_("RemoveTime");
        instance.toggled = nbt.m_128471_("Toggled");
        int[] saved = nbt.m_128465_("CoolDowns");
        System.arraycopy(saved, 0, instance.cooldowns, 0, Math.min(saved.length, instance.cooldowns.length));
        if (nbt.m_128425_("tag", 10)) {
            instance.tag = nbt.m_128469_("tag");
        }
        return instance;
    }
}

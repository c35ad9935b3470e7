/*
 * Holds a skill id as a quest config value for editing. Both the default and the current value
 * start as tensura:common_skill. The GUI shows the registered skill's name when the id resolves,
 * and clicking opens SelectSkillScreen to pick another.
 */
package com.renravia.tensurajs.ftbquests.config;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.renravia.tensurajs.ftbquests.client.SelectSkillScreen;

import dev.ftb.mods.ftblibrary.config.ConfigCallback;
import dev.ftb.mods.ftblibrary.config.ConfigValue;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Custom config value that opens a skill selector GUI
 */
public class SkillConfig extends ConfigValue<ResourceLocation> {

    /**
     * Default and current value are two separate instances, so changing one never touches the
     * other.
     */
    public SkillConfig() {
        this.defaultValue = new ResourceLocation("tensura", "common_skill");
        this.value = new ResourceLocation("tensura", "common_skill");
    }

    @Override
    public ResourceLocation copy(ResourceLocation value) {
        // A null id stays null instead of throwing, and any other id comes back as a new instance
        // rather than the same object.
        if (value == null) return null;
        return new ResourceLocation(value.m_135827_(), value.m_135815_());
    }

    @Override
    public Component getStringForGUI(@Nullable ResourceLocation value) {
        if (value == null) {
            return Component.m_237115_("tensurajs.config.skill.none");
        }
        // An id with no registered skill falls through to the raw id string at the end instead of
        // showing nothing.
        ManasSkill skill = SkillAPI.getSkillRegistry().getValue(value);
        if (skill != null) {
            return skill.getName();
        }
        return Component.m_237113_(value.toString());
    }

    @Override
    public void onClicked(MouseButton button, ConfigCallback callback) {
        // The mouse button is not checked, and a read-only value opens no screen at all.
        if (getCanEdit()) {
            new SelectSkillScreen(this, callback).openGui();
        }
    }
}

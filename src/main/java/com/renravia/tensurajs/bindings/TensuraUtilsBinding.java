/*
 * Provides id helpers for scripts: checking an id against the skill registry, adding a default
 * namespace to a bare name, and listing every registered skill id.
 */
package com.renravia.tensurajs.bindings;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class TensuraUtilsBinding {
    private TensuraUtilsBinding() {
    }

    /**
     * Any exception from parsing or lookup is caught and gives false, so malformed and
     * unregistered ids read the same.
     */
    public static boolean isValidSkillId(String id) {
        try {
            ResourceLocation rl = ResourceLocation.parse(id);
            return SkillAPI.getSkillRegistry().getValue(rl) != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * "fire" becomes "tensura:fire", "mod:fire" is returned unchanged, and null or "  " becomes
     * "tensura:invalid". The result is not checked against the registry.
     */
    public static String normalizeSkillId(String id) {
        if (id == null || id.isBlank()) {
            return "tensura:invalid";
        }
        return id.contains(":") ? id : "tensura:" + id;
    }

    /**
     * Ids come from the registry's getKey on each value, and null keys are skipped.
     */
    public static List<String> getAllSkillIds() {
        List<String> ids = new ArrayList<>();
        for (ManasSkill e : SkillAPI.getSkillRegistry().getValues()) {
            ResourceLocation id = SkillAPI.getSkillRegistry().getKey(e);
            if (id != null) {
                ids.add(id.toString());
            }
        }
        return ids;
    }
}

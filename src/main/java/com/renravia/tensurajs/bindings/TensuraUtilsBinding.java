package com.renravia.tensurajs.bindings;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TensuraUtilsBinding {
    private TensuraUtilsBinding() {
    }

    /**
     * Parse failures are caught here, so malformed ids yield false instead of throwing.
     */
    public static boolean isValidSkillId(String id) {
        try {
            ResourceLocation rl = ResourceLocation.parse(id);
            return SkillAPI.getSkillRegistry().get(rl) != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * This only adds a prefix and does not check the registry. Blank input maps to the fixed
     * "tensura:invalid", and any id with a colon is returned unchanged.
     */
    public static String normalizeSkillId(String id) {
        if (id == null || id.isBlank()) {
            return "tensura:invalid";
        }
        return id.contains(":") ? id : "tensura:" + id;
    }

    /**
     * Builds the same list as TensuraSkillsBinding.getAllSkillIds.
     */
    public static List<String> getAllSkillIds() {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<ResourceKey<ManasSkill>, ManasSkill> e : SkillAPI.getSkillRegistry().entrySet()) {
            ResourceLocation id = SkillAPI.getSkillRegistry().getId(e.getValue());
            if (id != null) {
                ids.add(id.toString());
            }
        }
        return ids;
    }
}

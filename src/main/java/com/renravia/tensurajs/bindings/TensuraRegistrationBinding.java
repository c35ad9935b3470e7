package com.renravia.tensurajs.bindings;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.custom.skill.KubeJSSkillConfig;
import com.renravia.tensurajs.registry.TensuraSkillRegistration;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Bindings for runtime Tensura content registration.
 */
public final class TensuraRegistrationBinding {

    private TensuraRegistrationBinding() {}

    /**
     * Queues a skill registration from a plain map object.
     *
     * @param skillId skill id string
     * @param data    plain map from JS
     * @return {@code true} if the registration was queued successfully
     */
    public static boolean registerSkill(String skillId, Map<String, Object> data) {
        // Only empty is rejected here, not blank. A whitespace-only id goes on to normalizeSkillId
        // and ends in the catch below.
        if (skillId == null || skillId.isEmpty() || data == null) {
            TensuraJS.LOGGER.warn("registerSkill: invalid arguments");
            return false;
        }
        // Any failure in parsing, config building or queuing is logged and returned as false, so
        // scripts get a boolean rather than an exception.
        try {
            ResourceLocation id = normalizeSkillId(skillId);
            KubeJSSkillConfig cfg = KubeJSSkillConfig.fromMap(data);
            TensuraSkillRegistration.queue(id, cfg);
            return true;
        } catch (Exception ex) {
            TensuraJS.LOGGER.warn("registerSkill failed for '{}': {}", skillId, ex.toString());
            return false;
        }
    }

    /**
     * Removes a pending skill registration.
     *
     * @param skillId skill id string
     * @return {@code true} if the skill was removed from the pending queue
     */
    public static boolean unregisterPendingSkill(String skillId) {
        // A null id throws inside normalizeSkillId and is reported here as false.
        try {
            return TensuraSkillRegistration.unqueue(normalizeSkillId(skillId));
        } catch (Exception ex) {
            TensuraJS.LOGGER.warn("unregisterPendingSkill failed for '{}': {}", skillId, ex.toString());
            return false;
        }
    }

    /**
     * Returns {@code true} if the given skill id is known to the skill registration; {@code false} on invalid ids.
     */
    public static boolean isSkillKnown(String skillId) {
        // Malformed or null ids return false without logging, unlike the other methods.
        try {
            return TensuraSkillRegistration.isKnown(normalizeSkillId(skillId));
        } catch (Exception ex) {
            return false;
        }
    }

    /** Returns the number of skills currently waiting in the pending registration queue. */
    public static int getPendingSkillCount() {
        return TensuraSkillRegistration.pendingCount();
    }

    /** Returns the number of registered skills. */
    public static int getRegisteredSkillCount() {
        return TensuraSkillRegistration.registeredCount();
    }

    /** Returns the registered skill ids. */
    public static String[] getRegisteredSkillIds() {
        return TensuraSkillRegistration.registeredIds().toArray(new String[0]);
    }

    /**
     * Accepts both bare ids ({@code "my_skill"} → {@code tensurajs:my_skill}) and
     * fully-qualified ids ({@code "ns:my_skill"}).
     */
    private static ResourceLocation normalizeSkillId(String skillId) {
        // Only the presence of a colon is checked. Malformed namespaced ids throw from parse, and
        // every caller catches that.
        if (skillId.contains(":")) {
            return ResourceLocation.parse(skillId);
        }
        return ResourceLocation.fromNamespaceAndPath("tensurajs", skillId);
    }
}

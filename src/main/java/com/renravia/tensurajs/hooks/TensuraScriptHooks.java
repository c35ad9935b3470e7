/*
 * Keeps two static registries of script callbacks, one for skill events and one for race events,
 * each keyed by a hook id. The mixins call the fire methods at the start of skill and race
 * methods. Each fire builds one mutable context map, runs every registered callback whose event
 * and id filter match, and returns that map. The Control variants then read the cancel and
 * forceResult entries that callbacks wrote into the map and turn them into a HookControl for the
 * caller to act on.
 */
package com.renravia.tensurajs.hooks;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * In-mod hook registry for TensuraJS skill and race events.
 */
public final class TensuraScriptHooks {
    /**
     * Keyed by hook id, so registering again under an existing id replaces the earlier hook; the
     * concurrent map lets registration and firing overlap without a
     * ConcurrentModificationException.
     */
    private static final Map<String, SkillHook> SKILL_HOOKS = new ConcurrentHashMap<>();
    private static final Map<String, RaceHook> RACE_HOOKS = new ConcurrentHashMap<>();

    private TensuraScriptHooks() {}

    /**
     * Does nothing when the id, event or callback is null or blank. The event is stored in lower
     * case so firing is case-insensitive, and a null or blank skill id becomes the wildcard "*"
     * that matches every skill.
     */
    public static void registerSkillHook(String hookId, String event, String skillId, Consumer<Map<String, Object>> callback) {
        if (hookId == null || hookId.isBlank() || event == null || event.isBlank() || callback == null) return;
        SKILL_HOOKS.put(hookId, new SkillHook(event.toLowerCase(), skillId == null || skillId.isBlank() ? "*" : skillId, callback));
    }

    /**
     * Same rules as registerSkillHook, with the race id filter in place of the skill id.
     */
    public static void registerRaceHook(String hookId, String event, String raceId, Consumer<Map<String, Object>> callback) {
        if (hookId == null || hookId.isBlank() || event == null || event.isBlank() || callback == null) return;
        RACE_HOOKS.put(hookId, new RaceHook(event.toLowerCase(), raceId == null || raceId.isBlank() ? "*" : raceId, callback));
    }

    /**
     * Returns true only when a hook with that id was present and has been removed.
     */
    public static boolean unregisterSkillHook(String hookId) { return SKILL_HOOKS.remove(hookId) != null; }
    public static boolean unregisterRaceHook(String hookId) { return RACE_HOOKS.remove(hookId) != null; }

    public static void clearAllHooks() {
        SKILL_HOOKS.clear();
        RACE_HOOKS.clear();
    }

    /**
     * Returns a snapshot copy of the ids, so later registrations do not change the returned list.
     */
    public static List<String> listSkillHooks() { return new ArrayList<>(SKILL_HOOKS.keySet()); }
    public static List<String> listRaceHooks() { return new ArrayList<>(RACE_HOOKS.keySet()); }

    /**
     * Runs matching hooks only for their side effects; whatever the callbacks write into the
     * context is discarded.
     */
    public static void fireSkill(String event, ManasSkillInstance instance, LivingEntity entity, Map<String, Object> extra) {
        fireSkillContext(event, instance, entity, extra);
    }

    public static void fireRace(String event, ManasRaceInstance instance, LivingEntity entity, Map<String, Object> extra) {
        fireRaceContext(event, instance, entity, extra);
    }

    /**
     * Does the same run as fireSkill, then reads the callbacks' cancel and forceResult entries
     * from the shared context.
     */
    public static HookControl fireSkillControl(String event, ManasSkillInstance instance, LivingEntity entity, Map<String, Object> extra) {
        Map<String, Object> ctx = fireSkillContext(event, instance, entity, extra);
        return HookControl.from(ctx);
    }

    public static HookControl fireRaceControl(String event, ManasRaceInstance instance, LivingEntity entity, Map<String, Object> extra) {
        Map<String, Object> ctx = fireRaceContext(event, instance, entity, extra);
        return HookControl.from(ctx);
    }

    private static Map<String, Object> fireSkillContext(String event, ManasSkillInstance instance, LivingEntity entity, Map<String, Object> extra) {
        // With no instance, entity or skill id, no hook runs and the immutable empty map is
        // returned, which HookControl.from turns into not cancelled with no forced result.
        if (instance == null || entity == null || instance.getSkillId() == null) return Map.of();
        // Lower-casing matches the form stored at registration, so firing "Skill_Tick" reaches a
        // hook registered as "skill_tick"; the context still carries the event text as it was
        // passed.
        String eventId = event.toLowerCase();
        String skill = instance.getSkillId().toString();
        Map<String, Object> sharedContext = baseSkillContext(event, instance, entity);
        // Extra entries go in after the base keys, so an extra entry with the same name, such as
        // "event", overwrites the base value.
        if (extra != null && !extra.isEmpty()) sharedContext.putAll(extra);

        // Every matching callback gets the same map, so a later callback sees, and can overwrite,
        // what an earlier one set, such as a cancel flag; the concurrent map's iteration order is
        // not tied to registration order.
        for (SkillHook hook : SKILL_HOOKS.values()) {
            if (!hook.event.equals(eventId) || !idMatches(hook.skillId, skill)) continue;
            // A throwing callback is swallowed so the remaining hooks still run and the hooked
            // game method is not interrupted.
            try { hook.callback.accept(sharedContext); } catch (Throwable ignored) {}
        }
        return sharedContext;
    }

    /**
     * Mirrors fireSkillContext for race hooks, matching on the race id instead of the skill id.
     */
    private static Map<String, Object> fireRaceContext(String event, ManasRaceInstance instance, LivingEntity entity, Map<String, Object> extra) {
        if (instance == null || entity == null || instance.getRaceId() == null) return Map.of();
        String eventId = event.toLowerCase();
        String race = instance.getRaceId().toString();
        Map<String, Object> sharedContext = baseRaceContext(event, instance, entity);
        if (extra != null && !extra.isEmpty()) sharedContext.putAll(extra);

        for (RaceHook hook : RACE_HOOKS.values()) {
            if (!hook.event.equals(eventId) || !idMatches(hook.raceId, race)) continue;
            try { hook.callback.accept(sharedContext); } catch (Throwable ignored) {}
        }
        return sharedContext;
    }

    /**
     * Builds a fresh insertion-ordered map for each fire so callbacks can add keys. It holds the
     * event as passed, the entity, the skill id as text, the instance and its skill object.
     */
    private static Map<String, Object> baseSkillContext(String event, ManasSkillInstance instance, LivingEntity entity) {
        Map<String, Object> ctx = new LinkedHashMap<>();
        ctx.put("event", event);
        ctx.put("entity", entity);
        ctx.put("skillId", instance.getSkillId().toString());
        ctx.put("instance", instance);
        ctx.put("skill", instance.getSkill());
        return ctx;
    }

    /**
     * Same as the skill context but without a resolved race object; callbacks reach the race
     * through the instance entry.
     */
    private static Map<String, Object> baseRaceContext(String event, ManasRaceInstance instance, LivingEntity entity) {
        Map<String, Object> ctx = new LinkedHashMap<>();
        ctx.put("event", event);
        ctx.put("entity", entity);
        ctx.put("raceId", instance.getRaceId().toString());
        ctx.put("instance", instance);
        return ctx;
    }

    private static boolean idMatches(String wanted, String actual) {
        // A null, blank or "*" filter matches every id.
        if (wanted == null || wanted.isBlank() || "*".equals(wanted)) return true;
        try {
            // An id without a namespace is taken as a tensura id, so a filter "x" is compared as
            // tensura:x against the full actual id.
            ResourceLocation wantedId = wanted.contains(":") ? ResourceLocation.parse(wanted) : ResourceLocation.fromNamespaceAndPath("tensura", wanted);
            ResourceLocation actualId = ResourceLocation.parse(actual);
            return wantedId.equals(actualId);
        } catch (Exception ignored) {
            // If either id fails to parse, matching falls back to plain string equality.
            return wanted.equals(actual);
        }
    }

    private record SkillHook(String event, String skillId, Consumer<Map<String, Object>> callback) {}
    private record RaceHook(String event, String raceId, Consumer<Map<String, Object>> callback) {}

    /**
     * Result of a control fire. A cancelled result asks the caller to skip the original method,
     * and a forceResult that is not null is a return value to use in its place.
     */
    public record HookControl(boolean cancelled, Boolean forceResult) {
        static HookControl from(Map<String, Object> ctx) {
            if (ctx == null || ctx.isEmpty()) return new HookControl(false, null);
            // Either key counts. A Boolean true, or any string that parses as true such as "TRUE",
            // cancels; other types or missing keys leave it false.
            boolean cancel = asBool(ctx.get("cancel"), false) || asBool(ctx.get("cancelled"), false);
            Boolean force = asNullableBool(ctx.get("forceResult"));
            return new HookControl(cancel, force);
        }

        private static boolean asBool(Object v, boolean fallback) {
            if (v instanceof Boolean b) return b;
            if (v instanceof String s) return Boolean.parseBoolean(s);
            return fallback;
        }

        private static Boolean asNullableBool(Object v) {
            if (v instanceof Boolean b) return b;
            // A blank string or a non-boolean value gives null, meaning no forced result. A
            // non-blank string other than "true" in any case gives false, so "yes" forces false.
            if (v instanceof String s && !s.isBlank()) return Boolean.parseBoolean(s);
            return null;
        }
    }
}

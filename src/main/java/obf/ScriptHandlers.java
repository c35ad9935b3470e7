/*
 * Maps race and skill ids to the names of server-script functions and calls those functions by
 * name when the matching event happens. Register methods store names in five concurrent maps, the
 * call methods look a name up and pass it with the event arguments to call, and clearAllHandlers
 * empties every map. Ids are used exactly as given, so a handler registered as "tensura:human" is
 * not found under "human". Registering again under the same id replaces the earlier name.
 */
package obf;

import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The script functions, by name, that handle race and skill events: race ability and tick, skill
 * activation (by activation type), mode change and tick. Each is called, at its moment, in the
 * server scripts' scope.
 */
public final class ScriptHandlers {
    /** The activation types by the number scripts register them with: 0 press, 1 release, 2 toggle on, 3 toggle off. */
    public static final List<String> ACTIVATION_TYPES = List.of("press", "release", "toggle_on", "toggle_off");

    private static final Map<String, String> RACE_ABILITY_HANDLERS = new ConcurrentHashMap<>();
    /**
     * Skill id to activation number to function name; the inner map lets one skill hold a separate
     * handler for each activation type.
     */
    private static final Map<String, Map<Integer, String>> SKILL_ACTIVATION_HANDLERS = new ConcurrentHashMap<>();
    private static final Map<String, String> SKILL_MODE_CHANGE_HANDLERS = new ConcurrentHashMap<>();
    private static final Map<String, String> SKILL_TICK_HANDLERS = new ConcurrentHashMap<>();
    private static final Map<String, String> RACE_TICK_HANDLERS = new ConcurrentHashMap<>();

    private ScriptHandlers() {
    }

    public static void registerRaceAbilityHandler(String raceId, String functionName) {
        RACE_ABILITY_HANDLERS.put(raceId, functionName);
    }

    public static void registerSkillActivationHandler(String skillId, int activationType, String functionName) {
        // computeIfAbsent makes the inner map on a skill's first registration; later registrations
        // for the same number replace only that entry.
        SKILL_ACTIVATION_HANDLERS.computeIfAbsent(skillId, id -> new ConcurrentHashMap<>()).put(activationType, functionName);
    }

    public static void registerSkillModeChangeHandler(String skillId, String functionName) {
        SKILL_MODE_CHANGE_HANDLERS.put(skillId, functionName);
    }

    public static void registerSkillTickHandler(String skillId, String functionName) {
        SKILL_TICK_HANDLERS.put(skillId, functionName);
    }

    public static void registerRaceTickHandler(String raceId, String functionName) {
        RACE_TICK_HANDLERS.put(raceId, functionName);
    }

    public static Map<String, String> getRaceAbilityHandlers() {
        // Map.copyOf returns an unmodifiable snapshot, so later registrations don't show in it and
        // callers can't change the stored handlers through it.
        return Map.copyOf(RACE_ABILITY_HANDLERS);
    }

    public static Map<String, Map<Integer, String>> getSkillActivationHandlers() {
        // The copy is shallow: the inner per-skill maps are the live ones this class keeps writing
        // to.
        return Map.copyOf(SKILL_ACTIVATION_HANDLERS);
    }

    public static void callRaceAbilityHandler(String raceId, Object... args) {
        call(RACE_ABILITY_HANDLERS.get(raceId), args);
    }

    /** The action is one of ACTIVATION_TYPES. */
    public static void callSkillActivationHandler(String skillId, String action, Object... args) {
        Map<Integer, String> byType = SKILL_ACTIVATION_HANDLERS.get(skillId);
        if (byType != null) {
            // indexOf turns the action into its number, e.g. "toggle_on" gives 2; an action not in
            // the list gives -1, which finds a handler only if one was registered with -1.
            call(byType.get(ACTIVATION_TYPES.indexOf(action)), args);
        }
    }

    public static void callSkillModeChangeHandler(String skillId, Object... args) {
        call(SKILL_MODE_CHANGE_HANDLERS.get(skillId), args);
    }

    public static void callSkillTickHandler(String skillId, Object... args) {
        call(SKILL_TICK_HANDLERS.get(skillId), args);
    }

    public static void callRaceTickHandler(String raceId, Object... args) {
        call(RACE_TICK_HANDLERS.get(raceId), args);
    }

    /** A name that the server scripts don't define as a function is logged and skipped. */
    private static void call(String functionName, Object... args) {
        // An event with no registered handler ends here without a warning; only a registered name
        // that can't be called is warned about.
        if (functionName == null) {
            return;
        }
        ScriptManager scripts = ScriptType.SERVER.manager;
        // A missing server script manager is handled like a failed call: the warning is logged and
        // nothing is thrown to the event's caller.
        if (scripts == null || !scripts.callFunction(functionName, args)) {
            ScriptType.SERVER.console.warn("[TensuraJS] Script handler " + functionName + " is not a function; skipped");
        }
    }

    public static void clearAllHandlers() {
        RACE_ABILITY_HANDLERS.clear();
        SKILL_ACTIVATION_HANDLERS.clear();
        SKILL_MODE_CHANGE_HANDLERS.clear();
        SKILL_TICK_HANDLERS.clear();
        RACE_TICK_HANDLERS.clear();
    }
}

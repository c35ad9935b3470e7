package obf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The script functions, by name, that handle race and skill events: race ability and tick, skill
 * activation (by activation type), mode change and tick.
 */
public final class ScriptHandlers {
    private static final Map<String, String> RACE_ABILITY_HANDLERS = new ConcurrentHashMap<>();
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
        return Map.copyOf(RACE_ABILITY_HANDLERS);
    }

    public static Map<String, Map<Integer, String>> getSkillActivationHandlers() {
        return Map.copyOf(SKILL_ACTIVATION_HANDLERS);
    }

    public static void clearAllHandlers() {
        RACE_ABILITY_HANDLERS.clear();
        SKILL_ACTIVATION_HANDLERS.clear();
        SKILL_MODE_CHANGE_HANDLERS.clear();
        SKILL_TICK_HANDLERS.clear();
        RACE_TICK_HANDLERS.clear();
    }
}

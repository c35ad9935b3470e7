package com.renravia.tensurajs.bindings;

import com.renravia.tensurajs.hooks.TensuraScriptHooks;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Binding for {@code TensuraHooks}.
 *
 * Registers and unregisters skill and race event callbacks.
 */
public final class TensuraHooksBinding {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private TensuraHooksBinding() {
    }

    /**
     * Register a skill event hook.
     *
     * @param hookId hook id (used to unregister)
     * @param event event name
     * @param skillId skill identifier
     * @param callback function that receives a context object
     */
    public static void registerSkillHook(String hookId, String event, String skillId, Consumer<Map<String, Object>> callback) {
        // Keep hookId, because unregisterSkillHook takes only that id.
        TensuraScriptHooks.registerSkillHook(hookId, event, skillId, callback);
    }

    /**
     * Register a race event hook.
     *
     * @param hookId hook id (used to unregister)
     * @param event event name
     * @param raceId race identifier
     * @param callback function that receives a context object
     */
    public static void registerRaceHook(String hookId, String event, String raceId, Consumer<Map<String, Object>> callback) {
        TensuraScriptHooks.registerRaceHook(hookId, event, raceId, callback);
    }

    /** Unregister a previously registered skill hook. */
    public static boolean unregisterSkillHook(String hookId) {
        // Skill and race hooks are unregistered through separate calls, so pass a skill hook id
        // here.
        return TensuraScriptHooks.unregisterSkillHook(hookId);
    }

    /** Unregister a previously registered race hook. */
    public static boolean unregisterRaceHook(String hookId) {
        return TensuraScriptHooks.unregisterRaceHook(hookId);
    }

    /** Clears all Tensura script hooks. */
    public static void clearAllHooks() {
        // This delegates to TensuraScriptHooks.clearAllHooks, whose scope is defined there.
        TensuraScriptHooks.clearAllHooks();
    }

    /** Returns the ids of the currently registered skill hooks. */
    public static List<String> listSkillHooks() {
        // The returned list comes straight from TensuraScriptHooks.
        return TensuraScriptHooks.listSkillHooks();
    }

    /** Returns the ids of the currently registered race hooks. */
    public static List<String> listRaceHooks() {
        return TensuraScriptHooks.listRaceHooks();
    }
}

package com.renravia.tensurajs.bindings;

import java.util.Map;

import obf.ScriptHandlers;

/**
 * JavaScript bindings for Tensura scripting integration
 * Provides access to script handlers and hooks
 */
public class TensuraScriptingBinding {
    
    /**
     * Register a race ability activation handler
     */
    public static void registerRaceAbilityHandler(String raceId, String functionName) {
        // Nothing is registered when either argument is null. The message goes only to standard
        // error, not to the script console.
        if (raceId != null && functionName != null) {
            ScriptHandlers.registerRaceAbilityHandler(raceId, functionName);
        } else {
            System.err.println("[TensuraJS] Cannot register race ability handler: raceId or scriptFunction is null");
        }
    }
    
    /**
     * Register a skill activation handler. The activation type is 0 for a press, 1 for a release,
     * 2 for toggling on and 3 for toggling off (ScriptHandlers.ACTIVATION_TYPES).
     */
    public static void registerSkillActivationHandler(String skillId, int activationType, String functionName) {
        // activationType is forwarded unchecked; any int is accepted.
        if (skillId != null && functionName != null) {
            ScriptHandlers.registerSkillActivationHandler(skillId, activationType, functionName);
        } else {
            System.err.println("[TensuraJS] Cannot register skill activation handler: skillId or scriptFunction is null");
        }
    }
    
    /**
     * Register a skill mode change handler
     */
    public static void registerSkillModeChangeHandler(String skillId, String functionName) {
        if (skillId != null && functionName != null) {
            ScriptHandlers.registerSkillModeChangeHandler(skillId, functionName);
        } else {
            System.err.println("[TensuraJS] Cannot register skill mode change handler: skillId or scriptFunction is null");
        }
    }
    
    /**
     * Register a skill tick handler
     */
    public static void registerSkillTickHandler(String skillId, String functionName) {
        if (skillId != null && functionName != null) {
            ScriptHandlers.registerSkillTickHandler(skillId, functionName);
        } else {
            System.err.println("[TensuraJS] Cannot register skill tick handler: skillId or scriptFunction is null");
        }
    }
    
    /**
     * Register a race tick handler
     */
    public static void registerRaceTickHandler(String raceId, String functionName) {
        if (raceId != null && functionName != null) {
            ScriptHandlers.registerRaceTickHandler(raceId, functionName);
        } else {
            System.err.println("[TensuraJS] Cannot register race tick handler: raceId or scriptFunction is null");
        }
    }
    
    /**
     * Get all registered race ability handlers
     */
    public static Map<String, String> getRaceAbilityHandlers() {
        // This hands back whatever ScriptHandlers returns. This class keeps no handler state of
        // its own, and every method here delegates to ScriptHandlers.
        return ScriptHandlers.getRaceAbilityHandlers();
    }
    
    /**
     * Get all registered skill activation handlers
     */
    public static Map<String, Map<Integer, String>> getSkillActivationHandlers() {
        return ScriptHandlers.getSkillActivationHandlers();
    }
    
    /**
     * Clear all registered handlers
     */
    public static void clearAllHandlers() {
        ScriptHandlers.clearAllHandlers();
    }
}

package com.renravia.tensurajs.events.skill;

import dev.latvian.mods.kubejs.event.EventJS;

import obf.EntityWrapper;

/**
 * Event that fires when a skill changes its mode
 */
public class SkillModeChangeEventJS extends EventJS {
    private final EntityWrapper entity;
    /**
     * Ids and modes are plain strings, not ResourceLocations.
     */
    private final String skillId;
    private final String oldMode;
    private final String newMode;

    public SkillModeChangeEventJS(EntityWrapper entity, String skillId, String oldMode, String newMode) {
        this.entity = entity;
        this.skillId = skillId;
        this.oldMode = oldMode;
        this.newMode = newMode;
    }

    public EntityWrapper getEntity() { return entity; }
    public String getSkillId() { return skillId; }
    public String getOldMode() { return oldMode; }
    public String getNewMode() { return newMode; }

    // Only logs the request; the event's mode is not changed
    public void setNewMode(String mode) {
        // The "from" value logged is the event's newMode, since the requested mode replaces it
        // only in this message.
        System.out.println("[TensuraJS] Mode change requested: " + skillId + " from " + newMode + " to " + mode);
    }
}

/*
 * Immutable record of an entity's name changing, giving KubeJS scripts the entity and the old and
 * new names. The strings are stored as given, so either may be null or the two may be equal.
 */
package com.renravia.tensurajs.events.player;

import dev.latvian.mods.kubejs.event.EventJS;

import obf.EntityWrapper;

/**
 * 玩家名称变更事件
 */
public class PlayerNameChangeEventJS extends EventJS {
    private final EntityWrapper entity;
    private final String oldName;
    private final String newName;

    public PlayerNameChangeEventJS(EntityWrapper entity, String oldName, String newName) {
        this.entity = entity;
        this.oldName = oldName;
        this.newName = newName;
    }

    public EntityWrapper getEntity() {
        return entity;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }
}

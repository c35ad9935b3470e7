// Stand-in for ManasCore's UnlockSkillEvent (outside code): posted before an entity learns a skill; cancelling it
// stops the learning.
package com.github.manasmods.manascore.api.skills.event;

import com.github.manasmods.manascore.api.skills.ManasSkillInstance;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class UnlockSkillEvent extends EntityEvent {
    private final ManasSkillInstance skillInstance;

    public UnlockSkillEvent(Entity entity, ManasSkillInstance skillInstance) {
        super(entity);
        this.skillInstance = skillInstance;
    }

    public ManasSkillInstance getSkillInstance() {
        return skillInstance;
    }
}

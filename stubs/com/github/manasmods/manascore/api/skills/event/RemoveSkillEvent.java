// Stand-in for ManasCore's RemoveSkillEvent (outside code): posted when an entity forgets a skill.
package com.github.manasmods.manascore.api.skills.event;

import com.github.manasmods.manascore.api.skills.ManasSkillInstance;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityEvent;

public class RemoveSkillEvent extends EntityEvent {
    private final ManasSkillInstance skillInstance;

    public RemoveSkillEvent(Entity entity, ManasSkillInstance skillInstance) {
        super(entity);
        this.skillInstance = skillInstance;
    }

    public ManasSkillInstance getSkillInstance() {
        return skillInstance;
    }
}

// Stand-in for Tensura's ResistSkill (outside code): a resistance, or nullification, skill and the points it takes.
package com.github.manasmods.tensura.ability.skill.resist;

import com.github.manasmods.tensura.ability.TensuraSkill;

public class ResistSkill extends TensuraSkill {
    public enum ResistType { RESISTANCE, NULLIFICATION }

    private final ResistType resistType;
    private final int pointRequirement;

    public ResistSkill(ResistType resistType, int pointRequirement) {
        super(0);
        this.resistType = resistType;
        this.pointRequirement = pointRequirement;
    }

    public ResistType getResistType() {
        return resistType;
    }

    public int pointRequirement() {
        return pointRequirement;
    }
}

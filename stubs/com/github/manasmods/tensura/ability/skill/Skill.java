// Stand-in for Tensura's Skill (outside code): a Tensura skill of a type (intrinsic, common, extra, resistance, unique,
// ultimate).
package com.github.manasmods.tensura.ability.skill;

import com.github.manasmods.tensura.ability.TensuraSkill;

public class Skill extends TensuraSkill {
    public enum SkillType { INTRINSIC, COMMON, EXTRA, RESISTANCE, UNIQUE, ULTIMATE }

    private final SkillType type;

    public Skill(SkillType type, double obtainingEpCost) {
        super(obtainingEpCost);
        this.type = type;
    }

    public SkillType getType() {
        return type;
    }
}

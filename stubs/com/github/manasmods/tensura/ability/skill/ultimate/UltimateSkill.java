// Stand-in for Tensura's ultimate skills (outside code): Tensura keeps a skill's class in the package of its type.
package com.github.manasmods.tensura.ability.skill.ultimate;

import com.github.manasmods.tensura.ability.skill.Skill;

public class UltimateSkill extends Skill {
    public UltimateSkill(double obtainingEpCost) {
        super(SkillType.ULTIMATE, obtainingEpCost);
    }
}

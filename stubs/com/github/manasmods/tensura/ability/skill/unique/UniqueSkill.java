// Stand-in for Tensura's unique skills (outside code): Tensura keeps a skill's class in the package of its type.
package com.github.manasmods.tensura.ability.skill.unique;

import com.github.manasmods.tensura.ability.skill.Skill;

public class UniqueSkill extends Skill {
    public UniqueSkill(double obtainingEpCost) {
        super(SkillType.UNIQUE, obtainingEpCost);
    }
}

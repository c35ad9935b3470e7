// Stand-in for Tensura's common skills (outside code): Tensura keeps a skill's class in the package of its type.
package com.github.manasmods.tensura.ability.skill.common;

import com.github.manasmods.tensura.ability.skill.Skill;

public class CommonSkill extends Skill {
    public CommonSkill(double obtainingEpCost) {
        super(SkillType.COMMON, obtainingEpCost);
    }
}

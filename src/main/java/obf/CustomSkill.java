package obf;

import com.github.manasmods.tensura.ability.skill.Skill;

/**
 * A skill this mod defines at run time rather than the game's own; the registries keep these
 * under their script ids. Scripts handle its activations.
 */
public abstract class CustomSkill extends Skill implements ActiveSkill {
    protected CustomSkill(SkillType type, double obtainingEpCost) {
        super(type, obtainingEpCost);
    }
}

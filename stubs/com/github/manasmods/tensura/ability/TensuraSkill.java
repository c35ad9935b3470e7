// Stand-in for Tensura's TensuraSkill (outside code): a skill that costs magicule to obtain.
package com.github.manasmods.tensura.ability;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;

public class TensuraSkill extends ManasSkill {
    private final double obtainingEpCost;

    public TensuraSkill(double obtainingEpCost) {
        this.obtainingEpCost = obtainingEpCost;
    }

    /** The magicule a player pays when learning the skill (see SkillUtils). */
    public double getObtainingEpCost() {
        return obtainingEpCost;
    }

    @Override
    public ManasSkillInstance createDefaultInstance() {
        return new TensuraSkillInstance(this);
    }
}

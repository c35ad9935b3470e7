// Stand-in for Tensura's TensuraSkill (outside code): a skill that costs magicule to obtain.
package com.github.manasmods.tensura.ability;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;

import net.minecraft.world.entity.player.Player;

public class TensuraSkill extends ManasSkill {
    private final double obtainingEpCost;

    public TensuraSkill(double obtainingEpCost) {
        this.obtainingEpCost = obtainingEpCost;
    }

    /** The magicule a player pays when learning the skill (see SkillUtils). */
    public double getObtainingEpCost() {
        return obtainingEpCost;
    }

    /** Whether a player who would have newEP may acquire the skill. */
    public boolean checkAcquiringRequirement(Player entity, double newEP) {
        return newEP >= obtainingEpCost;
    }

    @Override
    public ManasSkillInstance createDefaultInstance() {
        return new TensuraSkillInstance(this);
    }
}

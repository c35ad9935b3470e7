// Stand-in for Tensura's SkillHelper (outside code): only what SkillHelperFTBTeamsMixin names; no entity is another's
// subordinate here.
package com.github.manasmods.tensura.ability;

import net.minecraft.world.entity.LivingEntity;

public class SkillHelper {
    public static boolean isSubordinate(LivingEntity entity, LivingEntity other) {
        return false;
    }
}

// Stand-in for Tensura's RaceSelectionMenu (outside code): only what the RaceSelectionMenu mixins name; the stand-in has
// no reincarnation menu, so it offers no skills and grants no resistances.
package com.github.manasmods.tensura.menu;

import com.github.manasmods.manascore.api.skills.ManasSkill;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.List;

public class RaceSelectionMenu {
    public static List<ManasSkill> getReincarnationSkills(ServerLevel level, boolean includeUniques, Player player) {
        return new ArrayList<>();
    }

    public static List<ManasSkill> getSecondReincarnationSkills(ServerLevel level, boolean isHybrid) {
        return new ArrayList<>();
    }

    public static void grantLearningResistance(LivingEntity entity) {
    }
}

// Stand-in for Tensura's ITensuraSkillCapability (outside code): a player's spirit level for each element.
package com.github.manasmods.tensura.capability.skill;

import net.minecraft.world.entity.player.Player;

public interface ITensuraSkillCapability {
    int getSpiritLevel(int elementalId);

    /** True when the level changed. */
    boolean setSpiritLevel(Player player, int elementalId, int level);
}

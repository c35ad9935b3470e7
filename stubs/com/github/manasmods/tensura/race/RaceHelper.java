// Stand-in for Tensura's RaceHelper (outside code): only what AwakeningBlockingMixin names; the stand-in has no awakening.
package com.github.manasmods.tensura.race;

import net.minecraft.world.entity.player.Player;

public class RaceHelper {
    public static void awakening(Player player, boolean overwrite) {
    }

    public static boolean canAwaken(Player player, boolean overwrite, int rank) {
        return false;
    }
}

// Stand-in for Tensura's RaceHelper (outside code): the awakening of a player who holds a demon lord seed or a hero egg,
// into a true demon lord or a true hero. Tensura's stand-in calls it at the player's harvest: each kill it makes (the
// game's harvest gathers souls; the stand-in's takes one kill).
package com.github.manasmods.tensura.race;

import com.github.manasmods.tensura.capability.race.ITensuraPlayerCapability;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class RaceHelper {
    public static void awakening(Player player, boolean overwrite) {
        if (canAwaken(player, overwrite, 0)) {
            TensuraPlayerCapability.getFrom(player).ifPresent(cap -> ((TensuraPlayerCapability) cap).awaken());
            player.m_213846_(Component.m_237113_(player.m_7755_().getString() + " has awakened as a "
                    + (TensuraPlayerCapability.isTrueDemonLord(player) ? "true demon lord" : "true hero")));
        }
    }

    /** Whether the player holds a seed or an egg and has not awakened (overwrite: may awaken again); the stand-in's
     * awakening has one rank, so the rank asked for does not matter. */
    public static boolean canAwaken(Player player, boolean overwrite, int rank) {
        ITensuraPlayerCapability cap = TensuraPlayerCapability.getFrom(player).orElse(null);
        return cap != null && (cap.isDemonLordSeed() || cap.isHeroEgg())
                && (overwrite || !cap.isTrueDemonLord() && !cap.isTrueHero());
    }
}

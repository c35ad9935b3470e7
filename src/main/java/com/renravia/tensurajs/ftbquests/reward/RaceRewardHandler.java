/*
 * Applies a race reward from a raw CompoundTag, the tag-driven counterpart of RaceReward.claim. It
 * reads race_id, looks it up in the race registry and, if found, sets it on the player's
 * capability and syncs. An id with no registered race does nothing, while a malformed one throws
 * from the ResourceLocation constructor.
 */
package com.renravia.tensurajs.ftbquests.reward;

import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.github.manasmods.tensura.race.Race;
import com.github.manasmods.tensura.registry.race.TensuraRaces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class RaceRewardHandler {

    public static void handle(ServerPlayer player, boolean notify, CompoundTag data) {
        if (player == null || data == null) return;

        ResourceLocation raceId = new ResourceLocation(data.m_128461_("race_id"));
        Race race = TensuraRaces.RACE_REGISTRY.get().getValue(raceId);

        if (race != null) {
            TensuraPlayerCapability.getFrom(player).ifPresent(cap -> {
                cap.setRace(player, race, false);
            });
            TensuraPlayerCapability.sync(player);
        }
    }
}

/*
 * Quest reward that sets a player's Tensura race to a configured registry id, tensura:human by
 * default. The id is stored as a string in NBT and sent as a resource location over the network.
 * It is edited as free text and looked up in the race registry when claimed and when the title is
 * built.
 */
package com.renravia.tensurajs.ftbquests.reward;

import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.github.manasmods.tensura.race.Race;
import com.github.manasmods.tensura.registry.race.TensuraRaces;
import com.renravia.tensurajs.ftbquests.FTBQuestsIntegration;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

public class RaceReward extends Reward {

    public ResourceLocation raceId = new ResourceLocation("tensura", "human");

    /**
     * The icon becomes a royal_blood item stack only if that item is registered; otherwise the
     * base reward's icon stays.
     */
    public RaceReward(Quest q) {
        super(q);

        Item rb = ForgeRegistries.ITEMS.getValue(new ResourceLocation("tensura", "royal_blood"));
        if (rb != null) {
            icon = new ItemStack(rb);
        }
    }

    @Override
    public RewardType getType() {
        return FTBQuestsIntegration.RACE_REWARD;
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128359_("race_id", raceId.toString());
    }

    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        // No fallback here: a malformed stored id makes the ResourceLocation constructor throw
        // during the read.
        raceId = new ResourceLocation(nbt.m_128461_("race_id"));
    }

    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        // readNetData must read the id back at the same position.
        buffer.m_130085_(raceId);
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        raceId = buffer.m_130281_();
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void getConfig(ConfigGroup group) {
        super.getConfig(group);
        // Text that is not a valid resource location is dropped, and raceId keeps its previous
        // value. The editor default is "tensura:human".
        group.addString("race_id", raceId.toString(), v -> {
            try {
                raceId = new ResourceLocation(v);
            } catch (Exception e) {
                // Invalid resource location
            }
        }, "tensura:human").setNameKey("tensurajs.reward.race.race_id");
    }

    @Override
    public void claim(ServerPlayer player, boolean notify) {
        if (player == null || raceId == null) return;

        // An id with no registered race makes the claim do nothing, with no error or message.
        Race race = TensuraRaces.RACE_REGISTRY.get().getValue(raceId);
        if (race != null) {
            // The race is set only if the player has the capability. sync below still runs either
            // way once the race resolved.
            TensuraPlayerCapability.getFrom(player).ifPresent(cap -> {
                cap.setRace(player, race, false);
            });
            TensuraPlayerCapability.sync(player);
        }
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public Component getAltTitle() {
        // When the id does not resolve, the title shows the raw id string instead.
        Race race = TensuraRaces.RACE_REGISTRY.get().getValue(raceId);
        return Component.m_237113_(race != null ? race.getName().getString() : raceId.toString());
    }
}

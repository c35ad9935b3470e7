/*
 * Defines a single-step FTB Quests task that counts as done once the player's prestige value, read
 * through TensuraPlayerBinding, is at least requiredResetCounter. The threshold is the task's only
 * state of its own. It is saved to NBT under required_reset_counter, sent over the network as one
 * int in the order it is read back, and edited in the client config screen. Progress is only 0 or
 * 1: getProgress recomputes it from the online player on each call until the team has completed
 * the task, and submitTask stores the same comparison as the team's progress.
 */
package com.renravia.tensurajs.ftbquests.task;

import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.ftbquests.FTBQuestsIntegration;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Task that is completed when player's ResetCounter (Prestige) reaches a certain level.
 */
public class ResetCounterTask extends Task {
    
    /**
     * Prestige threshold, kept within 0..Integer.MAX_VALUE by the config editor; with the default
     * of 0, any non-negative prestige satisfies the task.
     */
    public int requiredResetCounter = 0;
    
    public ResetCounterTask(Quest quest) {
        super(quest);
    }
    
    @Override
    public TaskType getType() {
        return FTBQuestsIntegration.RESET_COUNTER_TASK;
    }
    
    @Override
    public long getMaxProgress() {
        // Binary task: progress is only ever 0 or 1.
        return 1L;
    }
    
    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128405_("required_reset_counter", requiredResetCounter);
    }
    
    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        requiredResetCounter = nbt.m_128451_("required_reset_counter");
    }
    
    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        // Must stay in step with readNetData, which reads exactly one int after the superclass
        // data.
        buffer.writeInt(requiredResetCounter);
    }
    
    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        requiredResetCounter = buffer.readInt();
    }
    
    @OnlyIn(Dist.CLIENT)
    @Override
    public void getConfig(ConfigGroup config) {
        super.getConfig(config);
        config.addInt("required_reset_counter", requiredResetCounter, v -> requiredResetCounter = v, 0, 0, Integer.MAX_VALUE)
            .setNameKey("tensurajs.task.reset_counter.required");
    }
    
    @Override
    public long getProgress(TeamData data) {
        // Completion is sticky: once the team has completed the task, later prestige changes do
        // not undo it here.
        if (data.isCompleted(this)) {
            return 1L;
        }
        
        ServerPlayer player = null;
        // Only a server-side quest file can resolve the ServerPlayer for the team data's uuid; in
        // any other case player stays null and progress reads as 0 unless already completed.
        if (data.file instanceof ServerQuestFile serverFile) {
            player = serverFile.server.m_6846_().m_11259_(data.uuid);
        }
        
        if (player == null) {
            return 0L;
        }
        
        // Inclusive comparison: with requiredResetCounter 3, a prestige of 3 gives 1 and a
        // prestige of 2 gives 0.
        if (TensuraPlayerBinding.getPrestige(player) >= requiredResetCounter) {
            return 1L;
        }
        
        return 0L;
    }
    
    /**
     * Writes the same prestige check into the team data, so progress can drop back to 0 while the
     * task is incomplete; the ItemStack argument is ignored.
     */
    public void submitTask(TeamData data, ServerPlayer player, ItemStack stack) {
        if (data.isCompleted(this)) {
            return;
        }
        
        if (TensuraPlayerBinding.getPrestige(player) >= requiredResetCounter) {
            data.setProgress(this, 1L);
        } else {
            data.setProgress(this, 0);
        }
    }
    
    @Override
    public boolean checkOnLogin() {
        // No check on login; progress comes from getProgress or from a submit.
        return false;
    }
    
    @OnlyIn(Dist.CLIENT)
    @Override
    public Component getAltTitle() {
        return Component.m_237113_("Reset Counter: " + requiredResetCounter);
    }
}

// Stand-in for FTB Quests' Task (outside code): a task of a quest; a team's progress on it counts up to its maximum,
// through submissions from the player's ticks or from the task's button.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftbquests.net.SubmitTaskMessage;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public abstract class Task extends QuestObject {
    public final Quest quest;

    public Task(Quest quest) {
        this.quest = quest;
    }

    public abstract TaskType getType();

    public long getMaxProgress() {
        return 1L;
    }

    /** The team's progress as shown; the stored value unless a task computes it. */
    public long getProgress(TeamData data) {
        return data.getProgress(this);
    }

    /** Every how many ticks an online member's state is submitted; 0 for never (the task's button submits). */
    public int autoSubmitOnPlayerTick() {
        return 0;
    }

    public boolean checkOnLogin() {
        return false;
    }

    public boolean isTaskScreenOnly() {
        return false;
    }

    /** Checks the player's state and sets the team's progress; a plain task has nothing to check. */
    public void submitTask(TeamData data, ServerPlayer player, ItemStack craftedItem) {
    }

    /** A task that is not submitted on ticks is submitted by its button. */
    @OnlyIn(Dist.CLIENT)
    public void onButtonClicked(Button button, boolean canClick) {
        button.playClickSound();
        if (canClick && autoSubmitOnPlayerTick() <= 0) {
            new SubmitTaskMessage(id).sendToServer();
        }
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128359_("type", getType().id.toString());
    }

    // Declared in this class itself, where mixins look for the methods they change.
    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
    }

    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
    }

    @Override
    public void getConfig(ConfigGroup config) {
        super.getConfig(config);
    }
}

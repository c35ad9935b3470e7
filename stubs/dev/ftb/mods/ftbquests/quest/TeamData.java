// Stand-in for FTB Quests' TeamData (outside code): one team's progress on the quest file's tasks and its members'
// reward claims; a quest is complete when all its tasks are, which fires the quest-completed event. The team's online
// members' clients are sent its data whenever it changes.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.FTBQuests;
import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;
import dev.ftb.mods.ftbquests.events.QuestProgressEventData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class TeamData {
    public final QuestFile file;
    public final UUID uuid;
    private final Map<Long, Long> taskProgress = new HashMap<>();
    private final Map<UUID, Map<Long, Long>> claimedRewards = new HashMap<>();
    private boolean locked;
    private final Map<Long, Date> completed = new HashMap<>();

    public TeamData(QuestFile file, UUID uuid) {
        this.file = file;
        this.uuid = uuid;
    }

    /** A locked team's progress and claims do not change. */
    public boolean isLocked() {
        return locked;
    }

    /** The stored progress. */
    public long getProgress(Task task) {
        return taskProgress.getOrDefault(task.id, 0L);
    }

    /** Stores the progress, held between none and the task's maximum. */
    public void setProgress(Task task, long progress) {
        if (isLocked()) {
            return;
        }
        boolean questWasCompleted = isCompleted(task.quest);
        long value = Math.max(0L, Math.min(progress, task.getMaxProgress()));
        if (value == getProgress(task)) {
            return;
        }
        if (value == 0L) {
            taskProgress.remove(task.id);
        } else {
            taskProgress.put(task.id, value);
        }
        changed();
        if (!questWasCompleted && isCompleted(task.quest)) {
            questCompleted(task.quest);
        }
    }

    public void resetProgress(Task task) {
        setProgress(task, 0L);
    }

    public boolean isCompleted(QuestObject object) {
        if (object instanceof Task task) {
            return getProgress(task) >= task.getMaxProgress();
        }
        if (object instanceof Quest quest) {
            return quest.tasks.stream().allMatch(this::isCompleted);
        }
        return object instanceof Chapter chapter && chapter.getQuests().stream().allMatch(this::isCompleted);
    }

    public boolean isStarted(QuestObject object) {
        if (object instanceof Task task) {
            return getProgress(task) > 0L;
        }
        if (object instanceof Quest quest) {
            return quest.tasks.stream().anyMatch(this::isStarted);
        }
        return object instanceof Chapter chapter && chapter.getQuests().stream().anyMatch(this::isStarted);
    }

    /** Records the player's claim; false when it was claimed before or the team is locked. */
    public boolean claimReward(UUID player, Reward reward, long date) {
        Map<Long, Long> claimed = claimedRewards.computeIfAbsent(player, p -> new HashMap<>());
        if (isLocked() || claimed.containsKey(reward.id)) {
            return false;
        }
        claimed.put(reward.id, date);
        changed();
        return true;
    }

    public boolean isRewardClaimed(UUID player, Reward reward) {
        return claimedRewards.getOrDefault(player, Map.of()).containsKey(reward.id);
    }

    /** Takes back every member's claim of the reward; not for a locked team. */
    public void resetReward(Reward reward) {
        if (isLocked()) {
            return;
        }
        claimedRewards.values().forEach(claimed -> claimed.remove(reward.id));
        changed();
    }

    /** What a player brings from their old team: the higher progress of each task, and their claims. */
    public void mergeFrom(TeamData other, UUID player) {
        for (Task task : file.collect(Task.class)) {
            if (other.getProgress(task) > getProgress(task)) {
                setProgress(task, other.getProgress(task));
            }
        }
        claimedRewards.computeIfAbsent(player, p -> new HashMap<>()).putAll(other.claimedRewards.getOrDefault(player, Map.of()));
        changed();
    }

    private void changed() {
        if (file instanceof ServerQuestFile serverFile) {
            FTBQuests.sendTeamData(serverFile, this);
        }
    }

    /**
     * Once its completion is recorded, the event's listeners run and the team's online members are told, as the quest
     * book's toast tells them.
     */
    private void questCompleted(Quest quest) {
        if (!setCompleted(quest.id, new Date())) {
            return;
        }
        ObjectCompletedEvent.QUEST.invoke(listener -> listener.act(new ObjectCompletedEvent.QuestEvent(new QuestProgressEventData(this), quest)));
        if (file instanceof ServerQuestFile serverFile) {
            for (ServerPlayer player : serverFile.server.m_6846_().m_11314_()) {
                if (file.getData(player) == this) {
                    player.m_213846_(Component.m_237113_("Quest completed: " + quest.getTitle().getString()));
                }
            }
        }
    }

    public CompoundTag serializeNBT() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128362_("uuid", uuid);
        nbt.m_128379_("locked", locked);
        CompoundTag progress = new CompoundTag();
        taskProgress.forEach((task, value) -> progress.m_128356_(Long.toHexString(task), value));
        nbt.m_128365_("progress", progress);
        CompoundTag claims = new CompoundTag();
        claimedRewards.forEach((player, claimed) -> {
            CompoundTag tag = new CompoundTag();
            claimed.forEach((reward, date) -> tag.m_128356_(Long.toHexString(reward), date));
            claims.m_128365_(player.toString(), tag);
        });
        nbt.m_128365_("claimed", claims);
        return nbt;
    }

    public void deserializeNBT(CompoundTag nbt) {
        locked = nbt.m_128471_("locked");
        CompoundTag progress = nbt.m_128469_("progress");
        progress.m_128431_().forEach(key -> taskProgress.put(Long.parseUnsignedLong(key, 16), progress.m_128454_(key)));
        CompoundTag claims = nbt.m_128469_("claimed");
        for (String player : claims.m_128431_()) {
            CompoundTag tag = claims.m_128469_(player);
            Map<Long, Long> claimed = claimedRewards.computeIfAbsent(UUID.fromString(player), p -> new HashMap<>());
            tag.m_128431_().forEach(key -> claimed.put(Long.parseUnsignedLong(key, 16), tag.m_128454_(key)));
        }
    }

    // Declared in this class itself, where mixins look for the methods they change.
    /** Whether the quest's tasks may progress; the stand-in does not wait for a quest's dependencies. */
    public boolean canStartTasks(Quest quest) {
        return true;
    }

    /** Records when the object was completed, or takes it back (null); false when that changes nothing. */
    public boolean setCompleted(long id, Date time) {
        Date old = time == null ? completed.remove(id) : completed.put(id, time);
        return !Objects.equals(old, time);
    }
}

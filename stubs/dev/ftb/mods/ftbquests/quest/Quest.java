// Stand-in for FTB Quests' Quest (outside code): a quest of a chapter, with its tasks and rewards.
package dev.ftb.mods.ftbquests.quest;

import com.mojang.logging.LogUtils;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;
import dev.ftb.mods.ftbquests.util.ProgressChange;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Stream;

public class Quest extends QuestObject {
    private static final Logger LOGGER = LogUtils.getLogger();

    public final Chapter chapter;
    public final List<Task> tasks = new ArrayList<>();
    public final List<Reward> rewards = new ArrayList<>();
    /** The quests this one depends on; the quest file names them by id. */
    public final List<QuestObject> dependencies = new ArrayList<>();

    public Quest(Chapter chapter) {
        this.chapter = chapter;
    }

    /** Sets every task of this quest to none (reset) or to full progress for the team; a reset also takes back the claims. */
    public void forceProgressRaw(TeamData data, ProgressChange change) {
        for (Task task : tasks) {
            data.setProgress(task, change.reset ? 0L : task.getMaxProgress());
        }
        if (change.reset && !data.isLocked()) {
            rewards.forEach(data::resetReward);
        }
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128365_("tasks", writeAll(tasks));
        nbt.m_128365_("rewards", writeAll(rewards));
        ListTag ids = new ListTag();
        dependencies.forEach(dependency -> ids.add(StringTag.m_129297_(dependency.getCodeString())));
        nbt.m_128365_("dependencies", ids);
    }

    /**
     * Tasks and rewards are made by their type's provider; one of a type that no mod registered is left out. A dependency
     * on an id the file lacks is left out too.
     */
    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        readAll(nbt.m_128437_("tasks", Tag.TAG_COMPOUND), TaskType::createTask, tasks);
        readAll(nbt.m_128437_("rewards", Tag.TAG_COMPOUND), RewardType::createReward, rewards);
        dependencies.clear();
        ListTag ids = nbt.m_128437_("dependencies", Tag.TAG_STRING);
        for (int i = 0; i < ids.size(); i++) {
            addDependency(chapter.file.getID(ids.m_128778_(i)));
        }
    }

    private void addDependency(long id) {
        QuestObject dependency = chapter.file.get(id);
        if (dependency != null) {
            dependencies.add(dependency);
        }
    }

    private <T extends QuestObjectBase> void readAll(ListTag list, BiFunction<Quest, String, T> create, List<T> into) {
        into.clear();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            T object = create.apply(this, tag.m_128461_("type"));
            if (object == null) {
                LOGGER.warn("Unknown type {} in quest {}", tag.m_128461_("type"), getCodeString());
            } else {
                object.readData(tag);
                into.add(object);
            }
        }
    }

    // Declared in this class itself, where mixins look for the methods they change.
    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        buffer.m_130130_(dependencies.size());
        dependencies.forEach(dependency -> buffer.writeLong(dependency.id));
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        dependencies.clear();
        for (int i = buffer.m_130242_(); i > 0; i--) {
            addDependency(buffer.readLong());
        }
    }

    /** The editor's values; the dependencies offered are the valid ones. */
    @Override
    public void getConfig(ConfigGroup config) {
        super.getConfig(config);
        removeInvalidDependencies();
    }

    public boolean getHideDependencyLines() {
        return false;
    }

    /** Whether the team sees the quest: when it sees the quests it depends on. */
    public boolean isVisible(TeamData data) {
        return getDependencies().allMatch(dependency -> !(dependency instanceof Quest quest) || quest.isVisible(data));
    }

    public Stream<QuestObject> getDependencies() {
        return dependencies.stream();
    }

    public void removeInvalidDependencies() {
    }
}

// Stand-in for FTB Quests' QuestFile (outside code): the chapters with their quests, tasks and rewards, looked up by
// id, the reward tables, and each team's data.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.loot.RewardTable;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;
import dev.ftb.mods.ftbquests.quest.reward.RewardTypes;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;
import dev.ftb.mods.ftbteams.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.Team;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class QuestFile extends QuestObject {
    public boolean defaultTeamConsumeItems;
    private final List<Chapter> chapters = new ArrayList<>();
    public final List<RewardTable> rewardTables = new ArrayList<>();
    private final Map<UUID, TeamData> teamData = new LinkedHashMap<>();
    /** The types by the ids the server sent them under (readNetDataFull). */
    public final Int2ObjectOpenHashMap<TaskType> taskTypeIds = new Int2ObjectOpenHashMap<>();
    public final Int2ObjectOpenHashMap<RewardType> rewardTypeIds = new Int2ObjectOpenHashMap<>();

    public List<Chapter> getAllChapters() {
        return chapters;
    }

    private Stream<QuestObjectBase> all() {
        return chapters.stream().flatMap(chapter -> Stream.concat(Stream.of(chapter), chapter.getQuests().stream()
                .flatMap(quest -> Stream.of(Stream.of(quest), quest.tasks.stream(), quest.rewards.stream()).flatMap(s -> s))));
    }

    /** Every chapter, quest, task and reward of the given class. */
    public <T> List<T> collect(Class<T> type) {
        return all().filter(type::isInstance).map(type::cast).toList();
    }

    public QuestObject get(long id) {
        return getBase(id) instanceof QuestObject object ? object : null;
    }

    /** Any part of the file by id, rewards too. */
    public QuestObjectBase getBase(long id) {
        return all().filter(object -> object.id == id).findFirst().orElse(null);
    }

    public TeamData getData(UUID teamId) {
        return teamData.computeIfAbsent(teamId, id -> new TeamData(this, id));
    }

    /** The data of the player's FTB team; a player with no team yet has their own. */
    public TeamData getData(Entity player) {
        Team team = FTBTeamsAPI.isManagerLoaded() ? FTBTeamsAPI.getPlayerTeam(player.m_20148_()) : null;
        return getData(team == null ? player.m_20148_() : team.getId());
    }

    public Collection<TeamData> getAllData() {
        return teamData.values();
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128379_("default_consume_items", defaultTeamConsumeItems);
        nbt.m_128365_("chapters", writeAll(chapters));
        nbt.m_128365_("reward_tables", writeAll(rewardTables));
    }

    /**
     * Every chapter and quest is made, with its id, before any reads its data, so that data may name a quest further on.
     * Objects read without an id get the first free one counting from 1, in file order, so the same file gives the same ids.
     */
    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        defaultTeamConsumeItems = nbt.m_128471_("default_consume_items");
        chapters.clear();
        ListTag list = nbt.m_128437_("chapters", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Chapter chapter = new Chapter(this);
            chapter.id = readId(list.m_128728_(i));
            chapters.add(chapter);
            ListTag quests = list.m_128728_(i).m_128437_("quests", Tag.TAG_COMPOUND);
            for (int q = 0; q < quests.size(); q++) {
                Quest quest = new Quest(chapter);
                quest.id = readId(quests.m_128728_(q));
                chapter.getQuests().add(quest);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            chapters.get(i).readData(list.m_128728_(i));
        }
        rewardTables.clear();
        ListTag tables = nbt.m_128437_("reward_tables", Tag.TAG_COMPOUND);
        for (int i = 0; i < tables.size(); i++) {
            RewardTable table = new RewardTable(new Quest(new Chapter(this)));
            table.readData(tables.m_128728_(i));
            rewardTables.add(table);
        }
        Set<Long> used = all().map(object -> object.id).collect(Collectors.toSet());
        long next = 1L;
        for (QuestObjectBase object : all().filter(o -> o.id == 0L).toList()) {
            while (used.contains(next)) {
                next++;
            }
            object.id = next;
            used.add(next);
        }
    }

    // Declared in this class itself, where mixins look for the methods they change.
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

    /** The id of a code string (16 hexadecimal digits); 0 for none. */
    public long getID(String codeString) {
        try {
            return Long.parseUnsignedLong(codeString, 16);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Writes the whole file as the server sends it to a client: the ids of the type registries (a type is sent as its
     * place there, from 0), the ids of the chapters and their quests, then the data of each chapter, quest, and each
     * task and reward with its type and id, then the reward tables.
     */
    public void writeNetDataFull(FriendlyByteBuf buffer) {
        List<TaskType> taskTypes = List.copyOf(TaskTypes.TYPES.values());
        List<RewardType> rewardTypes = List.copyOf(RewardTypes.TYPES.values());
        buffer.m_130130_(taskTypes.size());
        taskTypes.forEach(type -> buffer.m_130085_(type.id));
        buffer.m_130130_(rewardTypes.size());
        rewardTypes.forEach(type -> buffer.m_130085_(type.id));
        writeNetData(buffer);
        buffer.m_130130_(chapters.size());
        for (Chapter chapter : chapters) {
            buffer.writeLong(chapter.id);
            buffer.m_130130_(chapter.getQuests().size());
            chapter.getQuests().forEach(quest -> buffer.writeLong(quest.id));
        }
        for (Chapter chapter : chapters) {
            chapter.writeNetData(buffer);
            for (Quest quest : chapter.getQuests()) {
                quest.writeNetData(buffer);
                buffer.m_130130_(quest.tasks.size());
                for (Task task : quest.tasks) {
                    buffer.m_130130_(taskTypes.indexOf(task.getType()));
                    buffer.writeLong(task.id);
                    task.writeNetData(buffer);
                }
                buffer.m_130130_(quest.rewards.size());
                for (Reward reward : quest.rewards) {
                    buffer.m_130130_(rewardTypes.indexOf(reward.getType()));
                    buffer.writeLong(reward.id);
                    reward.writeNetData(buffer);
                }
            }
        }
        buffer.m_130130_(rewardTables.size());
        for (RewardTable table : rewardTables) {
            buffer.writeLong(table.id);
            table.writeNetData(buffer);
        }
    }

    /**
     * Reads what writeNetDataFull wrote, in place of this file's chapters and reward tables. Every chapter and quest is
     * made, with its id, before any reads its data (as readData does). Tasks and rewards are made as
     * the server's file makes them (TaskType.createTask, RewardType.createReward), so both sides read the same data; one
     * of a type unknown here stops the read.
     */
    public void readNetDataFull(FriendlyByteBuf buffer) {
        taskTypeIds.clear();
        int taskTypes = buffer.m_130242_();
        for (int i = 0; i < taskTypes; i++) {
            TaskType type = TaskTypes.TYPES.get(buffer.m_130281_());
            taskTypeIds.put(i, type);
        }
        rewardTypeIds.clear();
        int rewardTypes = buffer.m_130242_();
        for (int i = 0; i < rewardTypes; i++) {
            RewardType type = RewardTypes.TYPES.get(buffer.m_130281_());
            rewardTypeIds.put(i, type);
        }
        readNetData(buffer);
        chapters.clear();
        for (int c = buffer.m_130242_(); c > 0; c--) {
            Chapter chapter = new Chapter(this);
            chapter.id = buffer.readLong();
            chapters.add(chapter);
            for (int q = buffer.m_130242_(); q > 0; q--) {
                Quest quest = new Quest(chapter);
                quest.id = buffer.readLong();
                chapter.getQuests().add(quest);
            }
        }
        for (Chapter chapter : chapters) {
            chapter.readNetData(buffer);
            for (Quest quest : chapter.getQuests()) {
                quest.readNetData(buffer);
                for (int t = buffer.m_130242_(); t > 0; t--) {
                    TaskType type = taskTypeIds.get(buffer.m_130242_());
                    Task task = type == null ? null : TaskType.createTask(quest, type.id.toString());
                    if (task == null) {
                        throw new IllegalStateException("Unknown task type in quest " + quest.getCodeString());
                    }
                    task.id = buffer.readLong();
                    task.readNetData(buffer);
                    quest.tasks.add(task);
                }
                for (int r = buffer.m_130242_(); r > 0; r--) {
                    RewardType type = rewardTypeIds.get(buffer.m_130242_());
                    Reward reward = type == null ? null : RewardType.createReward(quest, type.id.toString());
                    if (reward == null) {
                        throw new IllegalStateException("Unknown reward type in quest " + quest.getCodeString());
                    }
                    reward.id = buffer.readLong();
                    reward.readNetData(buffer);
                    quest.rewards.add(reward);
                }
            }
        }
        rewardTables.clear();
        for (int t = buffer.m_130242_(); t > 0; t--) {
            RewardTable table = new RewardTable(new Quest(new Chapter(this)));
            table.id = buffer.readLong();
            table.readNetData(buffer);
            rewardTables.add(table);
        }
    }
}

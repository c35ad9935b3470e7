// Stand-in for FTB Quests' QuestFile (outside code): the chapters with their quests, tasks and rewards, looked up by
// id, and each team's data.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbteams.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.Team;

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
    private final Map<UUID, TeamData> teamData = new LinkedHashMap<>();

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
        return collect(QuestObject.class).stream().filter(object -> object.id == id).findFirst().orElse(null);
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
    }

    /** Objects read without an id get the first free one counting from 1, in file order, so the same file gives the same ids. */
    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        defaultTeamConsumeItems = nbt.m_128471_("default_consume_items");
        chapters.clear();
        ListTag list = nbt.m_128437_("chapters", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Chapter chapter = new Chapter(this);
            chapter.readData(list.m_128728_(i));
            chapters.add(chapter);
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

    /** Reads the whole file as the server sends it; the stand-in's client reads the server's file, so none is sent. */
    public void readNetDataFull(FriendlyByteBuf buffer) {
    }
}

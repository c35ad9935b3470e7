// Stand-in for FTB Quests' ServerQuestFile (outside code): the running server's quest file and team data, kept in the
// world's ftbquests/ folder; a world without a quest file starts from a copy of the game's config/ftbquests/quests.snbt.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.snbt.SNBT;
import dev.ftb.mods.ftbteams.event.PlayerChangedTeamEvent;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ServerQuestFile extends QuestFile {
    public static ServerQuestFile INSTANCE;

    public final MinecraftServer server;
    private final Path folder;

    public ServerQuestFile(MinecraftServer server) {
        this.server = server;
        this.folder = server.getWorldFolder().toPath().resolve("ftbquests");
    }

    /** A world's first start copies the game's quest file in. The file is not rewritten here, so a task or reward of a type
     * that no mod registers (yet) stays in it while it is left out of the loaded file. */
    public void load() {
        Path quests = folder.resolve("quests.snbt");
        Path source = Paths.get("config", "ftbquests", "quests.snbt");
        Path teams = folder.resolve("teams.snbt");
        try {
            if (!Files.exists(quests) && Files.exists(source)) {
                Files.createDirectories(folder);
                Files.copy(source, quests);
            }
            if (Files.exists(quests)) {
                readData(SNBT.read(quests));
            }
            if (Files.exists(teams)) {
                ListTag list = SNBT.read(teams).m_128437_("teams", Tag.TAG_COMPOUND);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag tag = list.m_128728_(i);
                    getData(tag.m_128342_("uuid")).deserializeNBT(tag);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the quest file in " + folder, e);
        }
    }

    /** Writes the quest file, as the editor changed it. */
    public void saveQuests() {
        CompoundTag quests = new CompoundTag();
        writeData(quests);
        try {
            SNBT.write(folder.resolve("quests.snbt"), quests);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save the quest file in " + folder, e);
        }
    }

    /** Writes the teams' progress; the quest file is written as the editor changes it (saveQuests). */
    public void saveNow() {
        ListTag list = new ListTag();
        getAllData().forEach(data -> list.add(data.serializeNBT()));
        CompoundTag teams = new CompoundTag();
        teams.m_128365_("teams", list);
        try {
            SNBT.write(folder.resolve("teams.snbt"), teams);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save the team data in " + folder, e);
        }
    }

    // Declared in this class itself, where mixins look for the methods they change.
    /** A player who changes team brings their progress and claims to the new team (TeamData.mergeFrom). */
    public void playerChangedTeam(PlayerChangedTeamEvent event) {
        getData(event.getTeam().getId()).mergeFrom(getData(event.getPreviousTeam().getId()), event.getPlayerId());
    }
}

// Stand-in for FTB Quests' ServerQuestFile (outside code): the running server's quest file and team data, kept in the
// world's ftbquests/ folder; a world without a quest file starts from the game's config/ftbquests/quests.snbt.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.snbt.SNBT;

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

    public void load() {
        Path quests = folder.resolve("quests.snbt");
        Path source = Files.exists(quests) ? quests : Paths.get("config", "ftbquests", "quests.snbt");
        Path teams = folder.resolve("teams.snbt");
        try {
            if (Files.exists(source)) {
                readData(SNBT.read(source));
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

    public void saveNow() {
        CompoundTag quests = new CompoundTag();
        writeData(quests);
        ListTag list = new ListTag();
        getAllData().forEach(data -> list.add(data.serializeNBT()));
        CompoundTag teams = new CompoundTag();
        teams.m_128365_("teams", list);
        try {
            SNBT.write(folder.resolve("quests.snbt"), quests);
            SNBT.write(folder.resolve("teams.snbt"), teams);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save the quest file in " + folder, e);
        }
    }
}

// Stand-in for FTB Quests' mod entry (outside code): loads the quest file when the server has started (after every
// mod registered its task and reward types), sends it and the team's data to each player who logs in, submits the tasks
// that check the player on their ticks, moves a player's progress when they change team, and saves when the server
// stops. Constructed by the mod loader with its mod bus, it sets up its client (the quest book's key).
package dev.ftb.mods.ftbquests;

import dev.ftb.mods.ftbquests.client.FTBQuestsClient;
import dev.ftb.mods.ftbquests.net.ClaimRewardMessage;
import dev.ftb.mods.ftbquests.net.EditObjectMessage;
import dev.ftb.mods.ftbquests.net.SubmitTaskMessage;
import dev.ftb.mods.ftbquests.net.SyncQuestsMessage;
import dev.ftb.mods.ftbquests.net.SyncTeamDataMessage;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbteams.event.TeamEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.Optional;

public final class FTBQuests {
    public static final SimpleChannel NET = new SimpleChannel(new ResourceLocation("ftbquests", "main"));

    static {
        NET.registerMessage(0, SubmitTaskMessage.class, SubmitTaskMessage::encode, SubmitTaskMessage::decode,
                SubmitTaskMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        NET.registerMessage(1, ClaimRewardMessage.class, ClaimRewardMessage::encode, ClaimRewardMessage::decode,
                ClaimRewardMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        NET.registerMessage(2, SyncQuestsMessage.class, SyncQuestsMessage::encode, SyncQuestsMessage::decode,
                SyncQuestsMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        NET.registerMessage(3, SyncTeamDataMessage.class, SyncTeamDataMessage::encode, SyncTeamDataMessage::decode,
                SyncTeamDataMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        NET.registerMessage(4, EditObjectMessage.class, EditObjectMessage::encode, EditObjectMessage::decode,
                EditObjectMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        TeamEvent.PLAYER_CHANGED_TEAM.register(event -> {
            ServerQuestFile file = ServerQuestFile.INSTANCE;
            if (file != null && event.getTeam() != null && event.getPreviousTeam() != null) {
                file.playerChangedTeam(event);
                ServerPlayer player = file.server.m_6846_().m_11259_(event.getPlayerId());
                if (player != null) {
                    sendTeamData(file, file.getData(player));
                }
            }
        });
        // Its custom icon item, whose stacks carry the icon's texture in their tag.
        ResourceLocation customIcon = new ResourceLocation("ftbquests", "custom_icon");
        ForgeRegistries.ITEMS.register(customIcon, new Item(customIcon));
    }

    public FTBQuests() {
        if (FMLEnvironment.dist.isClient()) {
            FTBQuestsClient.init();
        }
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        ServerQuestFile file = new ServerQuestFile(event.getServer());
        file.load();
        ServerQuestFile.INSTANCE = file;
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (ServerQuestFile.INSTANCE != null && event.getEntity() instanceof ServerPlayer player) {
            sendQuestFile(player);
        }
    }

    /** The whole quest file and the player's team data; a player who may run operator commands may edit. */
    public static void sendQuestFile(ServerPlayer player) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        NET.send(PacketDistributor.PLAYER.with(() -> player), new SyncQuestsMessage(file, player.m_20203_().m_6761_(2)));
        NET.send(PacketDistributor.PLAYER.with(() -> player), new SyncTeamDataMessage(file.getData(player)));
    }

    /** To each online player whose team data it is. */
    public static void sendTeamData(ServerQuestFile file, TeamData data) {
        for (ServerPlayer player : file.server.m_6846_().m_11314_()) {
            if (file.getData(player) == data) {
                NET.send(PacketDistributor.PLAYER.with(() -> player), new SyncTeamDataMessage(data));
            }
        }
    }

    /** Each task of a submitting type is checked for the player's team when its interval comes round, if its quest's tasks may start. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null || event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        TeamData data = file.getData(player);
        int tick = file.server.m_129921_();
        for (Task task : file.collect(Task.class)) {
            int interval = task.autoSubmitOnPlayerTick();
            if (interval > 0 && tick % interval == 0 && !data.isCompleted(task) && data.canStartTasks(task.quest)) {
                task.submitTask(data, player, ItemStack.f_41583_);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        if (ServerQuestFile.INSTANCE != null) {
            ServerQuestFile.INSTANCE.saveNow();
            ServerQuestFile.INSTANCE = null;
        }
    }
}

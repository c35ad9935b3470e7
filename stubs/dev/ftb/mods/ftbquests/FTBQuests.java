// Stand-in for FTB Quests' mod entry (outside code): loads the quest file when the server has started (after every
// mod registered its task and reward types), submits the tasks that check the player on their ticks, and saves when
// the server stops.
package dev.ftb.mods.ftbquests;

import dev.ftb.mods.ftbquests.net.ClaimRewardMessage;
import dev.ftb.mods.ftbquests.net.SubmitTaskMessage;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkDirection;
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
        // Its custom icon item, whose stacks carry the icon's texture in their tag.
        ResourceLocation customIcon = new ResourceLocation("ftbquests", "custom_icon");
        ForgeRegistries.ITEMS.register(customIcon, new Item(customIcon));
    }

    private FTBQuests() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        ServerQuestFile file = new ServerQuestFile(event.getServer());
        file.load();
        ServerQuestFile.INSTANCE = file;
    }

    /** Each task of a submitting type is checked for the player's team when its interval comes round. */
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
            if (interval > 0 && tick % interval == 0 && !data.isCompleted(task)) {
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

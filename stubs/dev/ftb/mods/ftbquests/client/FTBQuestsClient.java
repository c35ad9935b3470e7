// Stand-in for FTB Quests' client setup (outside code, client): its key mapping opens the quest book on the client quest
// file the server sent, and closes it again; the file goes when the client leaves the world.
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftbquests.gui.quests.QuestScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class FTBQuestsClient {
    public static final KeyMapping QUEST_BOOK = new KeyMapping("key.ftbquests.quest_book", -1, "key.categories.ftbquests");

    private FTBQuestsClient() {
    }

    /** At FTB Quests' construction, on the client. */
    public static void init() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(EventPriority.NORMAL, false, RegisterKeyMappingsEvent.class,
                event -> event.register(QUEST_BOOK));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ClientPlayerNetworkEvent.LoggingOut.class,
                event -> ClientQuestFile.INSTANCE = null);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, InputEvent.Key.class, event -> {
            Minecraft client = Minecraft.m_91087_();
            if (!QUEST_BOOK.m_90857_()) {
                return;
            }
            if (client.f_91080_ instanceof ScreenWrapper wrapper && wrapper.gui instanceof QuestScreen) {
                client.m_91152_(null);
            } else if (client.f_91080_ == null && ClientQuestFile.INSTANCE != null) {
                new QuestScreen(ClientQuestFile.INSTANCE).openGui();
            }
        });
    }
}

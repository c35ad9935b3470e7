/*
 * Drives the host client's quest menu from start to finish: a key press opens QuestMenuScreen, its
 * rendered text is checked, button clicks take and claim daily_training on the server, a server
 * command resets the dailies, and a raw mouse click switches tabs. The world and quest state come
 * from QuestSystemTest's start and state helpers.
 */
package com.renravia.tensurajs.client.screen;

import com.renravia.tensurajs.quest.QuestProgress.QuestState;
import com.renravia.tensurajs.quest.QuestSystemTest;

import example.Host;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The quest menu on the host's client, opened by its key. */
class QuestMenuScreenTest {
    @Test
    void theKeyOpensTheMenuWithTheScriptsQuestsAndItsButtonTakesAndClaimsOnTheServer(@TempDir Path runDir) throws Exception {
        try (Host host = QuestSystemTest.start(runDir, new ByteArrayOutputStream())) {
            Minecraft client = Minecraft.m_91087_();
            assertTrue(client.pressKey("key.tensurajs.quest_menu"));
            assertInstanceOf(QuestMenuScreen.class, client.f_91080_);
            String shown = client.renderScreen();
            assertTrue(shown.contains("Daily Training") && shown.contains("500 max magicules") && shown.endsWith("[Take Quest]"), shown);

            // Taking goes to the server as a QuestActionPacket; the magicule maximum meets the quest at once.
            assertTrue(client.clickButton("Take Quest"));
            // The quest is ready to claim straight after taking, with no ticks in between, because
            // the requirement is already met.
            assertEquals(QuestState.READY_TO_CLAIM, QuestSystemTest.state(host, host.hostPlayer, "daily_training"));
            assertTrue(client.clickButton("Claim Rewards"));
            assertEquals(QuestState.CLAIMED, QuestSystemTest.state(host, host.hostPlayer, "daily_training"));
            // Once claimed, the quest's button is drawn inactive with a Claimed label.
            assertTrue(client.renderScreen().endsWith("[Claimed (inactive)]"));

            // Resetting the dailies makes daily_training takeable again, so the button goes back
            // to Take Quest.
            host.command("/scriptablequests forcedaily");
            assertTrue(client.renderScreen().endsWith("[Take Quest]"));

            // The fourth of the five tabs along the top of the 256 px menu.
            QuestMenuScreen menu = (QuestMenuScreen) client.f_91080_;
            // Worked x: the menu's left edge is (width - 256) / 2, plus a 3 px margin, plus three
            // 50 px tabs, plus 25 to reach the middle of the fourth; a width of 456 gives 100 + 3
            // + 150 + 25 = 278. The y is 14 px below the menu's top, and button 0 is the primary
            // mouse button.
            menu.m_6375_((menu.f_96543_ - 256) / 2.0 + 3 + 3 * 50 + 25, (menu.f_96544_ - 256) / 2.0 + 14, 0);
            assertTrue(client.renderScreen().contains("Endurance"));
        }
    }
}

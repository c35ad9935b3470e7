/*
 * Exercises the quest system with the shipped example and quest server scripts copied into each
 * run directory. It covers definitions and progress synced to the client, taking and claiming with
 * rewards, progress kept over a restart, admin commands, periodic resets, item submission,
 * prestige counts and respawn copies. Player actions go through the client packet channel, admin
 * actions through commands. State is read back from the saved quest data. Extra quests are
 * registered before the host starts.
 */
package com.renravia.tensurajs.quest;

import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.bindings.TensuraQuestBinding;
import com.renravia.tensurajs.bindings.TensuraSkillsBinding;
import com.renravia.tensurajs.capability.quest.QuestCapabilities;
import com.renravia.tensurajs.network.TensuraJSNetwork;
import com.renravia.tensurajs.network.client2server.QuestActionPacket;
import com.renravia.tensurajs.quest.QuestProgress.QuestState;

import example.Host;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The quests the shipped server script defines, as the host takes, meets and claims them and an admin commands. */
public class QuestSystemTest {
    /**
     * These are quest ids defined by the shipped quest script. The start and state helpers are
     * public so other test classes, such as the kill test, can use them.
     */
    static final String DAILY = "daily_training";
    static final String ONE_TIME = "endurance";

    /** Starts the host on a world in runDir with the shipped server scripts; what the host is sent goes to out. */
    public static Host start(Path runDir, ByteArrayOutputStream out) throws IOException {
        // Scripts come from the folder named by the basedir system property. Without that
        // property, Path.of gets a null first part and throws. REPLACE_EXISTING lets a second
        // start on the same run directory, as in the restart test, copy over files already there.
        Path scripts = Files.createDirectories(runDir.resolve("kubejs/server_scripts"));
        for (String script : new String[] {"tensurajs_example.js", "tensurajs_quests.js"}) {
            Files.copy(Path.of(System.getProperty("basedir"), "run/kubejs/server_scripts", script), scripts.resolve(script), StandardCopyOption.REPLACE_EXISTING);
        }
        return Host.start(runDir, "Host", new PrintStream(out, true));
    }

    public static QuestState state(Host host, ServerPlayer player, String questId) {
        // Returns null when the saved quests for the player hold no entry under that id. The tests
        // expect this for an unknown quest and after a prestige reset.
        QuestProgress progress = QuestSaveData.get(host.server.m_129783_()).loadPlayerQuests(player.m_20148_()).get(questId);
        return progress == null ? null : progress.state;
    }

    private static void send(QuestActionPacket.ActionType action, String questId) {
        // The tests check the result on the next line, so they rely on the action having been
        // handled when this returns.
        TensuraJSNetwork.CHANNEL.sendToServer(new QuestActionPacket(action, questId));
    }

    @Test
    void theScriptsQuestsAndTheHostsProgressAreSyncedToTheHostsClient(@TempDir Path runDir) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (Host host = start(runDir, out)) {
            host.tick(1);
            // One tick is enough for the definitions to be sent and to reach the client copy read
            // below.
            assertTrue(out.toString().contains("[packet to Host] QuestDefinitionSyncPacket"), out.toString());
            assertEquals("Daily Training", ClientQuestData.getQuestDefinition(DAILY).title);
            assertEquals("One Time", ClientQuestData.getQuestDefinition(ONE_TIME).category);

            send(QuestActionPacket.ActionType.TAKE_QUEST, DAILY);
            assertTrue(out.toString().contains("[packet to Host] QuestSyncPacket"));
            // A second ClientQuestData class, from the client package, holds the synced progress.
            // It is named in full because the imported one holds the definitions.
            QuestProgress synced = com.renravia.tensurajs.client.quest.ClientQuestData.getInstance().getQuestProgress(DAILY);
            assertEquals(QuestState.READY_TO_CLAIM, synced.state);
            assertTrue(com.renravia.tensurajs.client.quest.ClientQuestData.getInstance().getActiveQuestIds().contains(DAILY));
        }
    }

    @Test
    void theHostMeetsTheRequirementsClaimsTheRewardsAndKeepsTheProgressOverARestart(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir, new ByteArrayOutputStream())) {
            ServerPlayer player = host.hostPlayer;
            send(QuestActionPacket.ActionType.TAKE_QUEST, ONE_TIME);
            assertEquals(QuestState.IN_PROGRESS, state(host, player, ONE_TIME));
            send(QuestActionPacket.ActionType.CLAIM_QUEST, ONE_TIME);
            // Claiming a quest that is still in progress changes nothing.
            assertEquals(QuestState.IN_PROGRESS, state(host, player, ONE_TIME));

            // The magicule maximum of 1000 that the example script gives at login meets the daily quest at once.
            send(QuestActionPacket.ActionType.TAKE_QUEST, DAILY);
            assertEquals(QuestState.READY_TO_CLAIM, state(host, player, DAILY));
            send(QuestActionPacket.ActionType.CLAIM_QUEST, DAILY);
            assertEquals(QuestState.CLAIMED, state(host, player, DAILY));
            assertTrue(TensuraSkillsBinding.hasSkill(player, "tensura:endure"));
            // Worked numbers: the reward adds 500 to the 1000 maximum given at login, giving 1500.
            assertEquals(1500, TensuraPlayerBinding.getMaxMagicule(player));
            assertEquals(5, TensuraPlayerBinding.getSoulPoints(player));
            assertEquals(1, player.f_36078_);

            // The learned skill meets the one-time quest at the next check, once a second.
            host.tick(20);
            assertEquals(QuestState.READY_TO_CLAIM, state(host, player, ONE_TIME));
            // Taking a quest that is ready to claim claims it and gives one prestige. The further
            // claim is ignored, so prestige stays at 1.
            send(QuestActionPacket.ActionType.TAKE_QUEST, ONE_TIME);
            assertEquals(QuestState.CLAIMED, state(host, player, ONE_TIME));
            assertEquals(1, TensuraPlayerBinding.getPrestige(player));
            send(QuestActionPacket.ActionType.CLAIM_QUEST, ONE_TIME);
            assertEquals(1, TensuraPlayerBinding.getPrestige(player));
        }
        // The second start reuses the run directory, so both the saved quest data and the player's
        // quest capability come back with the claimed states.
        try (Host host = start(runDir, new ByteArrayOutputStream())) {
            assertEquals(QuestState.CLAIMED, state(host, host.hostPlayer, DAILY));
            assertEquals(QuestState.CLAIMED, QuestCapabilities.getCapabilityOrNull(host.hostPlayer).getQuestProgress(ONE_TIME).state);
        }
    }

    @Test
    void adminCommandsCompleteAndResetAQuestAndAnswerAnUnknownOne(@TempDir Path runDir) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (Host host = start(runDir, out)) {
            ServerPlayer player = host.hostPlayer;
            // Resetting a quest the player never took returns 0 and sends the failure text.
            // Completing returns 1, marks the quest ready to claim and tells the player.
            assertEquals(0, host.command("/scriptablequests reset Host " + ONE_TIME));
            assertTrue(out.toString().contains("Failed to reset quest. Quest may not exist or player may not have it."));

            assertEquals(1, host.command("/scriptablequests complete Host " + ONE_TIME));
            assertEquals(QuestState.READY_TO_CLAIM, state(host, player, ONE_TIME));
            assertTrue(out.toString().contains("Your quest " + ONE_TIME + " has been completed by an admin!"));

            assertEquals(1, host.command("/scriptablequests reset Host " + ONE_TIME));
            assertEquals(QuestState.NOT_TAKEN, state(host, player, ONE_TIME));

            // An unknown id fails with 0 and leaves no progress behind, so state returns null.
            assertEquals(0, host.command("/scriptablequests complete Host no_such_quest"));
            assertTrue(out.toString().contains("Failed to complete quest. Quest may not exist or player may not be found."));
            assertNull(state(host, player, "no_such_quest"));
        }
    }

    @Test
    void dailyWeeklyAndMonthlyQuestsResetWhenForcedAndWhenTheirTimeComes(@TempDir Path runDir) throws Exception {
        // These quests are registered with the Weekly and Monthly categories, null requirements
        // and null rewards, before the host starts.
        TensuraQuestBinding.registerQuest("test_weekly", "Weekly", "Weekly", "", null, null);
        TensuraQuestBinding.registerQuest("test_monthly", "Monthly", "Monthly", "", null, null);
        try (Host host = start(runDir, new ByteArrayOutputStream())) {
            ServerPlayer player = host.hostPlayer;
            for (String id : new String[] {DAILY, "test_weekly", "test_monthly"}) {
                host.command("/scriptablequests complete Host " + id);
            }
            // Each force command resets only its own category. After the daily one the weekly
            // quest is still ready, and after the weekly one the monthly quest is.
            host.command("/scriptablequests forcedaily");
            assertEquals(QuestState.NOT_TAKEN, state(host, player, DAILY));
            assertEquals(QuestState.READY_TO_CLAIM, state(host, player, "test_weekly"));
            host.command("/scriptablequests forceweekly");
            assertEquals(QuestState.NOT_TAKEN, state(host, player, "test_weekly"));
            assertEquals(QuestState.READY_TO_CLAIM, state(host, player, "test_monthly"));
            host.command("/scriptablequests forcemonthly");
            assertEquals(QuestState.NOT_TAKEN, state(host, player, "test_monthly"));

            // Claimed 40 days ago: each periodic quest is due, a one-time quest never is.
            for (String id : new String[] {DAILY, ONE_TIME, "test_weekly", "test_monthly"}) {
                host.command("/scriptablequests complete Host " + id);
                // Completing and then claiming gives each progress a completed timestamp. The loop
                // below requires that timestamp to be positive before moving it back.
                QuestManager.claimQuest(player, id);
            }
            QuestSaveData data = QuestSaveData.get(host.server.m_129783_());
            Map<String, QuestProgress> quests = data.loadPlayerQuests(player.m_20148_());
            quests.values().forEach(progress -> {
                assertTrue(progress.completedTimestamp > 0);
                progress.lastResetTimestamp = 0;
                // 40 × 24 × 3600 = 3,456,000 seconds. That is longer than a day, a week or a
                // month, so each periodic quest is past due.
                progress.completedTimestamp -= 40 * 24 * 3600;
            });
            // The edited progress is saved back before the twenty ticks let the once-a-second
            // check find it.
            data.savePlayerQuests(player.m_20148_(), quests);
            host.tick(20);
            assertEquals(QuestState.NOT_TAKEN, state(host, player, DAILY));
            assertEquals(QuestState.NOT_TAKEN, state(host, player, "test_weekly"));
            assertEquals(QuestState.NOT_TAKEN, state(host, player, "test_monthly"));
            assertEquals(QuestState.CLAIMED, state(host, player, ONE_TIME));
        }
    }

    @Test
    void itemsAreSubmittedFromTheHandAndRewardItemsAndCommandsAreGiven(@TempDir Path runDir) throws Exception {
        // The quest requires 2 of the item from the hand and consumes them. Its rewards are 1 of
        // the item and a command whose <Completer> is filled with the claiming player, here
        // completing that player's one-time quest.
        TensuraQuestBinding.registerQuest("test_items", "One Time", "Books", "", Map.of("items", Map.of("minecraft:book", 2), "consumeItems", true),
                Map.of("items", Map.of("minecraft:book", 1), "commands", List.of("/scriptablequests complete <Completer> " + ONE_TIME)));
        try (Host host = start(runDir, new ByteArrayOutputStream())) {
            ServerPlayer player = host.hostPlayer;
            // The first take only takes the quest. The second, with a stack of 3 in hand, submits
            // the 2 required and leaves 1.
            send(QuestActionPacket.ActionType.TAKE_QUEST, "test_items");
            ItemStack books = new ItemStack(Items.f_42517_, 3);
            player.setMainHandItem(books);
            send(QuestActionPacket.ActionType.TAKE_QUEST, "test_items");
            assertEquals(1, books.m_41613_());
            assertEquals(QuestState.READY_TO_CLAIM, state(host, player, "test_items"));

            send(QuestActionPacket.ActionType.CLAIM_QUEST, "test_items");
            // The reward item is expected in slot 0, and the reward command, run for the host,
            // leaves the one-time quest ready to claim.
            assertEquals(Items.f_42517_, player.m_150109_().m_8020_(0).m_41720_());
            assertEquals(QuestState.READY_TO_CLAIM, state(host, player, ONE_TIME));
        }
    }

    @Test
    void claimedPrestigeQuestsAreCountedAndResetForTheScripts(@TempDir Path runDir) throws Exception {
        TensuraQuestBinding.registerQuest("test_prestige", "Prestige", "Prestige", "", null, null);
        try (Host host = start(runDir, new ByteArrayOutputStream())) {
            host.command("/scriptablequests complete Host test_prestige");
            // A prestige quest completed by command but not yet claimed is not counted; only the
            // claim raises the count to 1.
            assertEquals(0, TensuraQuestBinding.getCompletedPrestigeQuestCount(host.hostPlayer));
            send(QuestActionPacket.ActionType.CLAIM_QUEST, "test_prestige");
            assertEquals(1, TensuraQuestBinding.getCompletedPrestigeQuestCount(host.hostPlayer));
            // The reset removes the prestige quest's progress entirely, so state is null rather
            // than NOT_TAKEN, and the count returns to 0.
            TensuraQuestBinding.resetPlayerPrestigeQuests(host.hostPlayer);
            assertNull(state(host, host.hostPlayer, "test_prestige"));
            assertEquals(0, TensuraQuestBinding.getCompletedPrestigeQuestCount(host.hostPlayer));
        }
    }

    @Test
    void theQuestCapabilityIsCopiedToThePlayerRespawnedAfterDeathOrTheEnd(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir, new ByteArrayOutputStream())) {
            send(QuestActionPacket.ActionType.TAKE_QUEST, DAILY);
            // The progress taken before is read from the player each call returns. The first call
            // gets false, and the second gets true and the player the first call returned.
            ServerPlayer respawned = host.server.m_6846_().m_11236_(host.hostPlayer, false);
            assertEquals(QuestState.READY_TO_CLAIM, QuestCapabilities.getCapabilityOrNull(respawned).getQuestProgress(DAILY).state);
            ServerPlayer backFromEnd = host.server.m_6846_().m_11236_(respawned, true);
            assertEquals(QuestState.READY_TO_CLAIM, QuestCapabilities.getCapabilityOrNull(backFromEnd).getQuestProgress(DAILY).state);
        }
    }
}

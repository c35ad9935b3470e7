/*
 * Drives the host's attacks, commands and ticks, then reads back three results. A chicken kill
 * yields energy points with a prestige bonus, records a kill statistic and completes a kill quest.
 * A magicule read stays cached for a span of real time. A mob whose tick listener throws stops
 * being ticked. Quests are registered before the host starts.
 */
package com.renravia.tensurajs.handler;

import com.github.manasmods.tensura.api.magicule.MagiculeAPI;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.bindings.TensuraQuestBinding;
import com.renravia.tensurajs.network.TensuraJSNetwork;
import com.renravia.tensurajs.network.client2server.QuestActionPacket;
import com.renravia.tensurajs.quest.QuestProgress.QuestState;
import com.renravia.tensurajs.quest.QuestSystemTest;

import example.Host;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Tensura's handlers, registered on the Forge bus, as the host's ticks and kills reach them through the mixins. */
class KillAndTickHandlersTest {
    private static Host start(Path runDir) throws Exception {
        return Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()));
    }

    @Test
    void aKilledChickenGivesItsEpWithThePrestigeBonusAndCountsForAQuestsKills(@TempDir Path runDir) throws Exception {
        // The quest asks for one chicken kill and is registered before the host starts. It is
        // taken through a client packet below.
        TensuraQuestBinding.registerQuest("test_hunt", "One Time", "Hunt", "", Map.of("mobKills", Map.of("minecraft:chicken", 1)), null);
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            TensuraJSNetwork.CHANNEL.sendToServer(new QuestActionPacket(QuestActionPacket.ActionType.TAKE_QUEST, "test_hunt"));
            // Prestige is set before the kill so the bonus applies. The chicken's 4 energy points
            // are expected as 4 × 1.1 = 4.4, within 1e-9.
            TensuraPlayerBinding.setPrestige(player, 5);
            host.command("/summon minecraft:chicken");
            host.tick(1);
            for (int blow = 0; blow < 4; blow++) {
                assertTrue(host.attack());
            }
            // Four blows succeed and a fifth is expected to fail, so the chicken is dead after the
            // fourth.
            assertFalse(host.attack());

            assertEquals(4 * 1.1, TensuraPlayerCapability.getBaseEP(player), 1e-9);
            assertEquals(1, player.m_8951_().m_13015_(Stats.f_12986_.m_12902_(EntityType.CHICKEN)));
            // Twenty ticks make one second, which covers the once-a-second quest check that turns
            // the counted kill into READY_TO_CLAIM.
            host.tick(20);
            assertEquals(QuestState.READY_TO_CLAIM, QuestSystemTest.state(host, player, "test_hunt"));
        }
    }

    @Test
    void theEnergyHandlersReadTheMagiculeThroughTheCacheForTwentyTicksOfTime(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            TensuraPlayerCapability.setMagicule(player, 100);
            host.tick(1);
            TensuraPlayerCapability.setMagicule(player, 500);
            // The change to 500 is not yet seen. Ten ticks do not expire the cached 100, but
            // sleeping 21 × 50 = 1050 ms does, since that is past 20 ticks of 50 ms. So the cache
            // goes by elapsed time, not by ticks counted.
            assertEquals(100, MagiculeAPI.getMagicule(player));
            host.tick(10);
            assertEquals(100, MagiculeAPI.getMagicule(player));
            Thread.sleep(21 * 50);
            assertEquals(500, MagiculeAPI.getMagicule(player));
        }
    }

    @Test
    void aMobWhoseTickFailsAfterHealthyTicksIsNoLongerTicked(@TempDir Path runDir) throws Exception {
        AtomicInteger failedTicks = new AtomicInteger();
        try (Host host = start(runDir)) {
            host.command("/summon minecraft:chicken");
            host.tick(1);
            // The chicken summoned above is taken as the first entity of the world read from the
            // server.
            Entity chicken = host.server.m_129783_().getEntities().get(0);
            Consumer<LivingEvent.LivingTickEvent> failing = event -> {
                if (event.getEntity() == chicken) {
                    failedTicks.incrementAndGet();
                    throw new IllegalStateException("broken tick");
                }
            };
            // The listener is added only after the chicken has had one tick, so the failure comes
            // after healthy ticks.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingEvent.LivingTickEvent.class, failing);
            try {
                host.tick(3);
            } finally {
                // The Forge bus is static, so the listener is unregistered in finally to keep it
                // out of later tests.
                MinecraftForge.EVENT_BUS.unregister(failing);
            }
            // Three ticks ran, but the listener saw the chicken once: after its tick threw, the
            // chicken was not ticked again.
            assertEquals(1, failedTicks.get());
        }
    }
}

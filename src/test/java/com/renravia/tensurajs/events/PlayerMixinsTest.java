/*
 * Exercises changes to the game's player code through a running host: the karma colour on the tab
 * list right after a join following a restart, player ticks thinned while the CustomNPCs wand is
 * held, a stack limit of 16 for healing potions and race reset scrolls, and a log line for
 * suspicious integers read from a FriendlyByteBuf. Server output goes to one captured buffer per
 * test instance.
 */
package com.renravia.tensurajs.events;

import com.renravia.tensurajs.bindings.TensuraKarmaBinding;

import example.Host;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mixins on the game's player, its tab-list name and the packets, reached by the host's joins, commands and ticks. */
class PlayerMixinsTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private Host start(Path runDir) throws Exception {
        return Host.start(runDir, "Host", new PrintStream(out, true));
    }

    @Test
    void theTabListShowsTheKarmaColourFromTheJoin(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            // The flag must be set before setKarma, or no tab-list colour is given.
            host.hostPlayer.getPersistentData().m_128379_("tensurajs_karma_initialized", true);
            assertTrue(TensuraKarmaBinding.setKarma(host.hostPlayer, -12));
        }
        // Emptied so the checks below see only the second host's output.
        out.reset();
        try (Host host = start(runDir)) {
            String shown = out.toString();
            // The colour must already be shown in the line right after the join message, not on
            // some later tick.
            assertTrue(shown.contains("Host joined the game\n[tab list of Host] Host shows as Host red"), shown);
        }
    }

    @Test
    void holdingTheCustomNpcsWandThrottlesThePlayersTicks(@TempDir Path runDir) throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        // Counting only the END phase counts each player tick once.
        Consumer<TickEvent.PlayerTickEvent> counter = event -> {
            if (event.phase == TickEvent.Phase.END) {
                ticks.incrementAndGet();
            }
        };
        // Registered on the global bus before the host starts and removed in finally, so the
        // counter never outlives this test.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.PlayerTickEvent.class, counter);
        try (Host host = start(runDir)) {
            host.command("/give Host customnpcs:npcwand");
            host.tick(10);
            // While the wand is held, 10 server ticks give one player tick; getAndSet resets the
            // count for the next phase.
            assertEquals(1, ticks.getAndSet(0));

            host.command("/clear");
            host.tick(10);
            // With the wand cleared, each of the 10 ticks reaches the player.
            assertEquals(10, ticks.get());
        } finally {
            MinecraftForge.EVENT_BUS.unregister(counter);
        }
    }

    @Test
    void healingPotionsAndResetScrollsStackToSixteen(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            host.command("/give Host tensura:healing_potion 20");
            host.command("/give Host tensura:reset_scroll_race 17");
            Inventory inventory = host.player().m_150109_();
            // 20 potions split into 16 and 4, and 17 scrolls into 16 and 1, in the first four
            // slots; a stack's string form is its count and item.
            assertEquals(List.of("16 healing_potion", "4 healing_potion", "16 reset_scroll_race", "1 reset_scroll_race"),
                    List.of(inventory.m_8020_(0).toString(), inventory.m_8020_(1).toString(), inventory.m_8020_(2).toString(),
                            inventory.m_8020_(3).toString()));
        }
    }

    @Test
    void aSuspiciousIntegerReadFromAPacketIsLogged() {
        PrintStream err = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        // System.err is swapped for a buffer so the log line can be counted, and it is restored in
        // finally even if the assertion fails.
        System.setErr(new PrintStream(logged, true));
        try {
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            buffer.writeInt(7).writeInt(-1).writeInt(1_000_001);
            // Every value is read back unchanged; the logging does not alter what readInt returns.
            assertEquals(List.of(7, -1, 1_000_001), List.of(buffer.readInt(), buffer.readInt(), buffer.readInt()));
        } finally {
            System.setErr(err);
        }
        // With limit -1, split keeps trailing empty parts, so parts minus one counts each message
        // even at the very end; the two expected are -1 and 1,000,001, while 7 logs nothing.
        assertEquals(2, logged.toString().split("Suspicious integer read", -1).length - 1, logged.toString());
    }
}

/*
 * Checks which items the host still holds after /kill or /clear under drop rules set through
 * TensuraItemDropBinding, the keepInventory game rule and karma, and checks the tab-list name
 * colour that karma gives. The keptThrough helpers give items by command, run the command, then
 * list and empty the inventory, so each call starts from an empty inventory. Server output is
 * captured so tests can look for the game's messages, and the drop rules are cleared after every
 * test.
 */
package com.renravia.tensurajs.events;

import com.renravia.tensurajs.bindings.TensuraItemDropBinding;
import com.renravia.tensurajs.bindings.TensuraKarmaBinding;

import example.Host;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What a dying or cleared host keeps, by the scripts' drop rules, the keepInventory rule and karma; karma's tab-list
 * colours. */
class KarmaAndDropRulesTest {
    /**
     * JUnit makes a new instance for each test method by default, so each test searches only its
     * own host's output.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private Host start(Path runDir) throws Exception {
        return Host.start(runDir, "Host", new PrintStream(out, true));
    }

    @AfterEach
    void clearRules() {
        // The rules are held by the binding, not the host, so without this they would still apply
        // in the next test.
        TensuraItemDropBinding.clearRules();
    }

    /** Gives the host one of each item, kills it and lists what the respawned host holds. */
    private static List<String> keptThroughDeath(Host host, String... items) {
        return keptThrough(host, "/kill", items);
    }

    /** Gives the host one of each item, runs the command and lists what the host then holds. */
    private static List<String> keptThrough(Host host, String command, String... items) {
        for (String item : items) {
            host.command("/give Host minecraft:" + item);
        }
        host.command(command);
        // Read after the command so it is the player the host has after any respawn.
        Inventory inventory = host.player().m_150109_();
        List<String> kept = new ArrayList<>();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (!inventory.m_8020_(slot).m_41619_()) {
                // The item's string form is its bare registry path, which is what the assertions
                // compare against, such as "diamond".
                kept.add(inventory.m_8020_(slot).m_41720_().toString());
            }
            // Emptying every slot keeps what one call kept from showing up in the next.
            inventory.m_6836_(slot, ItemStack.f_41583_);
        }
        return kept;
    }

    @Test
    void dropRulesDecideWhatADyingPlayerKeeps(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            assertEquals(List.of(), keptThroughDeath(host, "diamond", "dirt"));
            // The diamond is among the items dropped on death, as the game's message reports.
            assertTrue(out.toString().contains("Host dropped 1 diamond"));

            // With null as the condition, the rule still applies to this host and the diamond is
            // kept.
            TensuraItemDropBinding.preventItemDrop("minecraft:diamond", null);
            assertEquals(List.of("diamond"), keptThroughDeath(host, "diamond", "dirt"));

            TensuraItemDropBinding.preventInventoryDrop(null);
            TensuraItemDropBinding.forceItemDrop("minecraft:book", null);
            // The whole-inventory rule keeps diamond and dirt, but the forced drop for book wins
            // over it, so the book is lost.
            assertEquals(List.of("diamond", "dirt"), keptThroughDeath(host, "diamond", "dirt", "book"));

            TensuraItemDropBinding.clearRules();
            TensuraItemDropBinding.keepInventoryExcept(player -> true, stack -> stack.m_41720_().toString().equals("dirt"));
            TensuraItemDropBinding.preventTaggedItemDrop("minecraft:dirt", player -> false);
            // keepInventoryExcept keeps all but dirt, and the tag rule for dirt does not rescue it
            // because its condition returns false.
            assertEquals(List.of("diamond", "book"), keptThroughDeath(host, "diamond", "dirt", "book"));

            TensuraItemDropBinding.clearRules();
            TensuraItemDropBinding.keepFilteredItems(null, stack -> stack.m_41720_().toString().equals("book"));
            ItemStack tagged = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:dirt")), 1);
            tagged.m_41784_().m_128405_("bound", 1);
            TensuraItemDropBinding.preventNBTItemDrop("bound", 1, null);
            host.player().m_150109_().m_36054_(tagged);
            // The book is kept by the filter and the "bound" dirt by the NBT rule, while the
            // untagged diamond drops; the dirt is listed first because it was added to the
            // inventory before the /give commands ran.
            assertEquals(List.of("dirt", "book"), keptThroughDeath(host, "diamond", "book"));

            TensuraItemDropBinding.clearRules();
            host.server.m_129900_().m_46170_(GameRules.f_46133_).m_46246_(true, host.server);
            // With the rules cleared, the keepInventory game rule alone keeps everything.
            assertEquals(List.of("diamond", "dirt"), keptThroughDeath(host, "diamond", "dirt"));
        }
    }

    @Test
    void clearLeavesWhatTheDropRulesKeepUnlessKeepInventoryIsOn(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            assertEquals(List.of(), keptThrough(host, "/clear", "diamond", "dirt"));

            TensuraItemDropBinding.preventItemDrop("minecraft:diamond", null);
            // The diamond rule protects it from /clear too, so only dirt and book are removed,
            // which matches the "Removed 2" message below.
            assertEquals(List.of("diamond"), keptThrough(host, "/clear", "diamond", "dirt", "book"));
            assertTrue(out.toString().contains("Removed 2 item(s) from player Host"));

            TensuraItemDropBinding.preventInventoryDrop(null);
            assertEquals(List.of("diamond", "dirt"), keptThrough(host, "/clear", "diamond", "dirt"));

            host.server.m_129900_().m_46170_(GameRules.f_46133_).m_46246_(true, host.server);
            // Both rules are still registered, yet with keepInventory on /clear removes
            // everything.
            assertEquals(List.of(), keptThrough(host, "/clear", "diamond", "dirt"));
        }
    }

    @Test
    void karmaColoursTheTabListAndKeepsTheInventoryOfPlayersAboveMinusFive(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            assertTrue(TensuraKarmaBinding.setKarma(player, -6));
            // Without the tensurajs_karma_initialized flag, setKarma still succeeds but leaves no
            // tab-list name.
            assertNull(player.m_8957_());
            assertEquals(List.of(), keptThroughDeath(host, "diamond"));

            // The flag is set on host.player(), the player after the death above.
            host.player().getPersistentData().m_128379_("tensurajs_karma_initialized", true);
            assertTrue(TensuraKarmaBinding.setKarma(host.player(), 0));
            assertEquals(List.of(ChatFormatting.GREEN), ((MutableComponent) host.player().m_8957_()).getFormats());
            // At karma 0 the inventory is kept through death.
            assertEquals(List.of("diamond"), keptThroughDeath(host, "diamond"));

            // The respawned player is coloured again; red karma loses the inventory, whatever an earlier death left.
            assertEquals(List.of(ChatFormatting.GREEN), ((MutableComponent) host.player().m_8957_()).getFormats());
            // 0 - 12 gives karma -12, shown in red.
            assertTrue(TensuraKarmaBinding.subtractKarma(host.player(), 12));
            assertTrue(out.toString().contains("[tab list of Host] Host shows as Host red"));
            assertEquals("red", TensuraKarmaBinding.getKarmaColor(host.player()));
            // At -12 the diamond is lost.
            assertEquals(List.of(), keptThroughDeath(host, "diamond"));

            assertTrue(TensuraKarmaBinding.addKarma(host.player(), 7));
            // -12 + 7 gives -5, shown in yellow.
            assertEquals("yellow", TensuraKarmaBinding.getKarmaColor(host.player()));
        }
    }
}

package com.renravia.tensurajs.handler;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.tensura.menu.RaceSelectionMenu;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.bindings.TensuraSkillsBinding;

import example.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import obf.TrulyUniqueSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Truly-unique caps (set by a server script, as the command's message asks) and the world's slots. */
class BetterTrulyUniqueTest {
    private static final ResourceLocation GREAT_SAGE = new ResourceLocation("tensura", "great_sage");

    /**
     * The only test that sets caps: a cap, once set, stays for the JVM's life, as for the game's. The
     * system is off until then.
     */
    @Test
    void permgrantAnswersByTheScriptsCapAndUnlocksClaimSlotsUpToIt(@TempDir Path runDir) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (Host host = Host.start(runDir, "Host", new PrintStream(out, true))) {
            assertEquals(0, host.command("/bettertruly permgrant Host tensura:nope"));
            assertEquals(0, host.command("/bettertruly permgrant Host tensura:endure"));
            assertEquals(0, host.command("/bettertruly permgrant Host tensura:great_sage"));
            assertTrue(out.toString().contains("Skill not found: tensura:nope"));
            assertTrue(out.toString().contains("Skill tensura:endure is not a unique skill!"));
            assertTrue(out.toString().contains("Better truly unique system is not active!"));
            assertFalse(TensuraSkillsBinding.hasSkill(host.hostPlayer, "tensura:great_sage"));
        }

        Files.createDirectories(runDir.resolve("kubejs/server_scripts"));
        Files.writeString(runDir.resolve("kubejs/server_scripts/caps.js"), "BetterTrulyUnique.setSkillCap('great_sage', 1)");
        try (Host host = Host.start(runDir, "Host", new PrintStream(out, true))) {
            assertEquals(1, TrulyUniqueSystem.getSkillCap(GREAT_SAGE));
            TrulyUniqueSystem slots = TrulyUniqueSystem.get(host.server.m_129783_());
            // The host, who joins without a race, takes Great Sage in the race selection menu: under its cap it is
            // offered, at its cap no more.
            assertTrue(Minecraft.m_91087_().clickButton("tensura:great_sage"));
            assertTrue(Minecraft.m_91087_().clickButton("tensura:human"));
            assertTrue(TensuraSkillsBinding.hasSkill(host.hostPlayer, "tensura:great_sage"));
            assertEquals(0, slots.getAvailableSlots(GREAT_SAGE));
            ServerPlayer newcomer = new ServerPlayer(host.server, host.server.m_129783_(), Host.profile("Newcomer"));
            ManasSkill greatSage = SkillAPI.getSkillRegistry().getValue(GREAT_SAGE);
            assertFalse(RaceSelectionMenu.getReincarnationSkills(host.server.m_129783_(), true, newcomer).contains(greatSage));
            assertFalse(RaceSelectionMenu.getSecondReincarnationSkills(host.server.m_129783_(), false).contains(greatSage));

            // A second holder past the cap learns it only as a temporary skill and takes no slot.
            ServerPlayer guest = new ServerPlayer(host.server, host.server.m_129783_(), Host.profile("Guest"));
            assertTrue(TensuraSkillsBinding.grantSkill(guest, "tensura:great_sage"));
            assertEquals(-2, SkillAPI.getSkillsFrom(guest).getSkill(SkillAPI.getSkillRegistry().getValue(GREAT_SAGE)).get().getRemoveTime());
            assertFalse(slots.hasSkillSlot(GREAT_SAGE, guest.m_20148_()));

            // Forgetting frees the slot; a permanent grant takes one beside the cap.
            assertTrue(TensuraSkillsBinding.revokeSkill(host.hostPlayer, "tensura:great_sage"));
            assertEquals(1, slots.getAvailableSlots(GREAT_SAGE));
            assertEquals(1, host.command("/bettertruly permgrant Host tensura:great_sage"));
            assertTrue(out.toString().contains("You have been granted the permanent truly unique skill: tensura:great_sage"));
            assertEquals(1, slots.getAvailableSlots(GREAT_SAGE));
            assertEquals(0, host.command("/bettertruly permgrant Host tensura:great_sage"));
            assertTrue(out.toString().contains("Failed to grant skill. Player may already have it."));
        }
        try (Host host = Host.start(runDir, "Host", new PrintStream(out, true))) {
            assertTrue(TrulyUniqueSystem.get(host.server.m_129783_()).hasSkillSlot(GREAT_SAGE, host.hostPlayer.m_20148_()));
        }

        // A world where one player holds Sample Unique, then one where two do, at the default cap of 2. The server
        // ticks before the host joins, so the raceless host's menu counts its own world's holders: 1 of 2.
        Path oneHolder = runDir.resolve("one");
        Path twoHolders = runDir.resolve("two");
        for (Path world : new Path[] {oneHolder, twoHolders}) {
            Files.createDirectories(world.resolve("kubejs/server_scripts"));
            Files.writeString(world.resolve("kubejs/server_scripts/caps.js"), "BetterTrulyUnique.setDefaultCap(2)");
            try (Host host = Host.start(world, "Host", new PrintStream(out, true))) {
                for (String name : world == oneHolder ? new String[] {"Guest"} : new String[] {"Guest", "Second"}) {
                    ServerPlayer holder = new ServerPlayer(host.server, host.server.m_129783_(), Host.profile(name));
                    TensuraPlayerBinding.setMaxMagicule(holder, 500);
                    TensuraPlayerBinding.setMagicule(holder, 500);
                    assertTrue(TensuraSkillsBinding.grantSkill(holder, "tensura:sample_unique"));
                }
            }
        }
        try (Host host = Host.start(oneHolder, "Host", new PrintStream(out, true))) {
            assertTrue(Minecraft.m_91087_().clickButton("tensura:sample_unique"));
        }
    }
}

/*
 * Drives the skill picker that SkillConfig opens on the host's client, the way a click on a skill
 * field in the quest editor does. openPicker pairs a fresh config with a list that records each
 * value passed to the save callback, so a test can tell a save from a back-out. The tests check
 * that every registered skill is listed, that a click saves and closes the picker, that search
 * filters the list, that back saves nothing, and that the skill icon mode turns each skill into an
 * icon stack. start picks a race for the host first.
 */
package com.renravia.tensurajs.ftbquests.client;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.renravia.tensurajs.ftbquests.config.SkillConfig;

import dev.ftb.mods.ftblibrary.config.ui.SelectItemStackScreen;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import example.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A skill field in the quest editor opens the skill picker, as the host's client shows it. */
class SkillPickerTest {
    private static final ResourceLocation GREAT_SAGE = new ResourceLocation("tensura", "great_sage");

    @Test
    void thePickerListsEverySkillAndTheClickedOneIsSaved(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            Minecraft client = Minecraft.m_91087_();
            Picker picker = openPicker();

            String shown = client.renderScreen();
            // Every registered skill must appear as a bracketed button label in the render.
            for (ManasSkill skill : SkillAPI.getSkillRegistry().getValues()) {
                assertTrue(shown.contains("[" + skill.getName().getString() + "]"), shown);
            }
            assertTrue(client.clickButton(name(GREAT_SAGE)));

            // The click sets the config, calls the callback once with true, and leaves no screen
            // open.
            assertEquals(GREAT_SAGE, picker.config().value);
            assertEquals(List.of(true), picker.saved());
            assertNull(client.f_91080_);
        }
    }

    @Test
    void theSearchKeepsSkillsByNameOrIdAndBackSavesNothing(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            Minecraft client = Minecraft.m_91087_();
            Picker picker = openPicker();

            ((ScreenWrapper) client.f_91080_).gui.widgets.stream().filter(w -> w instanceof TextBox)
                    .map(w -> (TextBox) w).findFirst().orElseThrow().setText("GREAT");
            String shown = client.renderScreen();
            assertTrue(shown.contains("[" + name(GREAT_SAGE) + "]"), shown);
            // After "GREAT", Great Sage stays and Endure is gone.
            assertFalse(shown.contains(name(new ResourceLocation("tensura", "endure"))), shown);

            assertTrue(client.clickButton("gui.back"));
            assertNull(client.f_91080_);
            // The config keeps its starting value, tensura:common_skill, and the callback is never
            // called.
            assertEquals(new ResourceLocation("tensura", "common_skill"), picker.config().value);
            assertTrue(picker.saved().isEmpty());
        }
    }

    @Test
    void theSkillIconModeGivesEachSkillAsAnIconStackNamingIt(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            // The icon mode is among the item screen's search modes.
            assertTrue(SelectItemStackScreen.modes.contains(SkillIconSearchMode.INSTANCE));
            List<ResourceLocation> ids = SkillIconSearchMode.INSTANCE.getAllItems().stream()
                    .map(SkillIconSearchMode::getSkillId).toList();
            // The icon stacks map back to skill ids in the same order as the registry's keys, so
            // every skill has exactly one stack.
            assertEquals(List.copyOf(SkillAPI.getSkillRegistry().getKeys()), ids);
        }
    }

    private record Picker(SkillConfig config, List<Boolean> saved) {
    }

    /** What a click on a skill field in the quest editor does. */
    private static Picker openPicker() {
        Picker picker = new Picker(new SkillConfig(), new ArrayList<>());
        // The list's add is the callback, so each call records the boolean it is given.
        picker.config().onClicked(MouseButton.LEFT, picker.saved()::add);
        return picker;
    }

    private static String name(ResourceLocation skill) {
        return SkillAPI.getSkillRegistry().getValue(skill).getName().getString();
    }

    private static Host start(Path runDir) throws Exception {
        Host host = Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()));
        // The host, who joins without a race, picks one in the race selection menu.
        Minecraft.m_91087_().clickButton("tensura:human");
        return host;
    }
}

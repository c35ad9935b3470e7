// Stand-in for Tensura's race selection screen (outside code): the menu's offers as buttons, each skill and each starting
// race by its id. A skill button marks that skill as the one to take (again: none); a race button chooses that race,
// sends the choice to the server and closes the screen.
package com.github.manasmods.tensura.client.screen;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import standin.TensuraNetworkStandIn;

import java.util.List;

public class RaceSelectionScreen extends Screen {
    private final List<String> races;
    private final List<String> skills;
    private String skill = "";

    public RaceSelectionScreen(List<String> races, List<String> skills) {
        super(Component.m_237113_("Race Selection"));
        this.races = races;
        this.skills = skills;
    }

    @Override
    protected void m_7856_() {
        int y = 40;
        for (String id : skills) {
            m_142416_(new Button(20, y, 200, 20, Component.m_237113_(id), button -> skill = skill.equals(id) ? "" : id,
                    Button.f_93716_));
            y += 24;
        }
        for (String id : races) {
            m_142416_(new Button(240, 40 + 24 * races.indexOf(id), 200, 20, Component.m_237113_(id), button -> {
                TensuraNetworkStandIn.CHANNEL.sendToServer(new TensuraNetworkStandIn.ChooseRaceMessage(id, skill));
                f_96541_.m_91152_(null);
            }, Button.f_93716_));
        }
    }

    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        f_96547_.m_92889_(pose, Component.m_237113_(skills.isEmpty() ? "No skill offered" : "Skill to take: "
                + (skill.isEmpty() ? "none" : skill)), 20, 20, 0xFFFFFF);
        super.m_6305_(pose, mouseX, mouseY, partialTick);
    }
}

// Stand-in for FTB Teams' MyTeamScreen (outside code, client): the screen of the player's own team, titled with its
// name, which FTB Teams' key opens; its settings button is off, as the stand-in's teams have no settings to edit.
package dev.ftb.mods.ftbteams.client;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbteams.data.ClientTeamManager;

import net.minecraft.network.chat.Component;

public class MyTeamScreen extends BaseScreen {
    private SettingsButton settingsButton;

    @Override
    public Component getTitle() {
        return ClientTeamManager.INSTANCE.selfTeam.getName();
    }

    @Override
    public void addWidgets() {
        add(settingsButton = new SettingsButton());
    }

    @Override
    public void alignWidgets() {
        super.alignWidgets();
        settingsButton.setPosAndSize(width - 20, 3, 16, 16);
    }

    /** The button that opens the team's settings. */
    public class SettingsButton extends Button {
        SettingsButton() {
            super(MyTeamScreen.this, Component.m_237113_("Settings"), Color4I.EMPTY);
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public void onClicked(MouseButton button) {
        }
    }
}

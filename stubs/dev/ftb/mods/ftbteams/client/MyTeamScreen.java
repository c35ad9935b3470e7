// Stand-in for FTB Teams' MyTeamScreen (outside code, client): the screen of the player's own team, only as the team
// screen mixins name it; nothing opens it here.
package dev.ftb.mods.ftbteams.client;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;

public class MyTeamScreen extends BaseScreen {
    @Override
    public void addWidgets() {
    }

    @Override
    public void alignWidgets() {
        super.alignWidgets();
    }

    /** The button that opens the team's settings. */
    public class SettingsButton {
    }
}

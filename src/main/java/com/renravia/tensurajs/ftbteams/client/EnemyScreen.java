/*
 * Client screen for picking enemies from online players outside the player's own team. Each toggle
 * through setInvited updates the base screen's invites set and recomputes which profiles to add
 * and which to remove, compared with existingEnemies. The accept button sends at most one add
 * message and one remove message to the server, then closes the screen.
 */
package com.renravia.tensurajs.ftbteams.client;

import com.google.common.collect.Sets;
import com.renravia.tensurajs.ftbteams.net.EnemyOperationMessage;
import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftbteams.client.BaseInvitationScreen;
import dev.ftb.mods.ftbteams.data.ClientTeamManager;
import dev.ftb.mods.ftbteams.data.KnownClientPlayer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

public class EnemyScreen extends BaseInvitationScreen {

	private final Set<GameProfile> existingEnemies = new HashSet<>();
	Set<GameProfile> toAdd = new HashSet<>();
	Set<GameProfile> toRemove = new HashSet<>();

	public EnemyScreen() {
		super(Component.m_237115_("tensurajs.ftbteams.gui.manage_enemies"));
		available.forEach(player -> {
        });
}

	
	protected boolean shouldIncludePlayer(KnownClientPlayer player) {
        if (player.online && !ClientTeamManager.INSTANCE.selfTeam.isMember(player.uuid)) {
            return true;
        }
        return false;
    }

	@Override
    public void setInvited(GameProfile player, boolean invited) {
        super.setInvited(player, invited);

        // Pending changes relative to the current enemy list
        toRemove = Sets.difference(existingEnemies, invites);
        toAdd = Sets.difference(invites, existingEnemies);
	}

	@Override
    protected ExecuteButton makeExecuteButton() {
        return new ExecuteButton(this, Component.m_237115_("gui.accept"), Icons.ADD, () -> {
            if (!toAdd.isEmpty()) {
                new EnemyOperationMessage(EnemyOperationMessage.Operation.ADD_ENEMY, toAdd).sendToServer();
            }

            if (!toRemove.isEmpty()) {
                new EnemyOperationMessage(EnemyOperationMessage.Operation.REMOVE_ENEMY, toRemove).sendToServer();
            }

            closeGui();
        }) {
            @Override
            public boolean isEnabled() {
                return !toAdd.isEmpty() || !toRemove.isEmpty();
            }
        };
    }

}

// Stand-in for KubeJS's player events (outside code): the player that a KubeJS event such as PlayerEvents.loggedIn is about.
package dev.latvian.mods.kubejs.player;

import dev.latvian.mods.kubejs.event.EventJS;

import net.minecraft.world.entity.player.Player;

public class PlayerEventJS extends EventJS {
    private final Player player;

    public PlayerEventJS(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}

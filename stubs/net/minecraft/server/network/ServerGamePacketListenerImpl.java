// Stand-in for Minecraft's ServerGamePacketListenerImpl (host): a player's connection; prints what the player is sent and handles a kick.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;

import java.util.Locale;
import java.util.stream.Collectors;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    /** player */
    public final ServerPlayer f_9743_;
    private boolean connected = true;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.f_9743_ = player;
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendSystemMessage(Component message) {
        if (connected) {
            server.print("[to " + f_9743_.m_36316_().getName() + "] " + message.getString());
        }
    }

    /** send(player abilities) */
    public void sendAbilities(Abilities abilities) {
        if (connected) {
            server.print("[abilities of " + f_9743_.m_36316_().getName() + "] may fly: " + abilities.f_35936_ + ", flying: " + abilities.f_35935_);
        }
    }

    /** send(player info, display name): the player's tab list shows another player's name; null is the plain name. */
    public void sendTabListName(ServerPlayer shown, Component name) {
        if (connected) {
            String colours = name instanceof MutableComponent styled
                    ? styled.getFormats().stream().map(format -> " " + format.name().toLowerCase(Locale.ROOT)).collect(Collectors.joining()) : "";
            server.print("[tab list of " + f_9743_.m_36316_().getName() + "] " + shown.m_36316_().getName() + " shows as "
                    + (name == null ? shown.m_36316_().getName() : name.getString()) + colours);
        }
    }

    /** disconnect: the player is told why and leaves the server. */
    public void m_9942_(Component reason) {
        if (!connected) {
            return;
        }
        connected = false;
        server.print("[" + f_9743_.m_36316_().getName() + " was disconnected] " + reason.getString());
        server.m_6846_().m_11286_(f_9743_);
    }
}

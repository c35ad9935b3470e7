// Stand-in for Minecraft's LocalPlayer (host): the singleplayer host's player on the client; in this one process it
// reads the host's state on the integrated server, which the game keeps in sync with the client.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class LocalPlayer extends Player {
    private final ServerPlayer host;

    public LocalPlayer(ServerPlayer host) {
        super(host.f_19853_, host.m_36316_());
        this.host = host;
    }

    /** The host as now on the server: a respawn puts a new player in the old one's place. */
    private ServerPlayer host() {
        ServerPlayer now = host.f_8924_.m_6846_().m_11259_(host.m_20148_());
        return now == null ? host : now;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return host().getCapability(cap, side);
    }

    @Override
    public ItemStack m_21205_() {
        return host().m_21205_();
    }

    @Override
    public Inventory m_150109_() {
        return host().m_150109_();
    }

    /** sendSystemMessage: shown in the chat. */
    @Override
    public void m_213846_(Component message) {
        Minecraft.m_91087_().print("[chat] " + message.getString());
    }
}

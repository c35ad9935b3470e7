// Stand-in for Minecraft's LocalPlayer (host): the singleplayer host's player on the client; in this one process it
// reads the host's state on the integrated server, which the game keeps in sync with the client.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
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

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return host.getCapability(cap, side);
    }

    @Override
    public ItemStack m_21205_() {
        return host.m_21205_();
    }

    /** sendSystemMessage: shown in the chat. */
    @Override
    public void m_213846_(Component message) {
        Minecraft.m_91087_().print("[chat] " + message.getString());
    }
}

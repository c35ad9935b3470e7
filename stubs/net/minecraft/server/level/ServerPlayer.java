// Stand-in for Minecraft's ServerPlayer (host): a player on the server, with a connection that prints what it is sent.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    private final ServerStatsCounter stats = new ServerStatsCounter();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(server, this);
    }

    @Override
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    /** getLevel */
    @Override
    public ServerLevel m_9236_() {
        return (ServerLevel) f_19853_;
    }

    /** getStats */
    public ServerStatsCounter m_8951_() {
        return stats;
    }

    @Override
    public void m_213846_(Component message) {
        f_8906_.sendSystemMessage(message);
    }

    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, f_8924_.getProfilePermissions(m_36316_()), m_7755_().getString(), m_9236_(), f_8924_);
    }

    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}

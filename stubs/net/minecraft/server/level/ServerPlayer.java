// Stand-in for Minecraft's ServerPlayer (host): a player on the server, with a connection that prints what it is sent;
// a player who dies respawns at once, a kill counts in its statistics, and Forge's tab-list name is asked of
// TabListNameFormat's listeners; the tab lists are sent the name the player shows there.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import java.util.Objects;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    private Component tabListDisplayName;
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

    /** awardKillScore: the kill counts in the player's statistics by the killed entity's type. */
    @Override
    public void awardKillScore(Entity killed) {
        stats.increment(Stats.f_12986_.m_12902_(killed.m_6095_()));
    }

    @Override
    public void m_213846_(Component message) {
        f_8906_.sendSystemMessage(message);
    }

    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, f_8924_.getProfilePermissions(m_36316_()), m_7755_().getString(), m_9236_(), f_8924_);
    }

    /** die: once dead, the player's client asks to respawn at once. */
    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (f_20890_) {
            f_8924_.print(m_36316_().getName() + " died");
            f_8924_.m_6846_().m_11236_(this, false);
        }
    }

    /** onUpdateAbilities: the player's client is sent its abilities. */
    @Override
    public void m_6885_() {
        f_8906_.sendAbilities(m_150110_());
    }

    /** getTabListDisplayName: null shows the plain name. */
    public Component m_8957_() {
        return tabListDisplayName;
    }

    /** Forge: asks TabListNameFormat's listeners for the name again, and shows every player a changed one. */
    public void refreshTabListName() {
        Component old = tabListDisplayName;
        PlayerEvent.TabListNameFormat event = new PlayerEvent.TabListNameFormat(this);
        MinecraftForge.EVENT_BUS.post(event);
        tabListDisplayName = event.getDisplayName();
        if (!Objects.equals(old, tabListDisplayName)) {
            f_8924_.m_6846_().m_11314_().forEach(viewer -> viewer.f_8906_.sendTabListName(this, m_8957_()));
        }
    }
}

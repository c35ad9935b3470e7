// Stand-in for Minecraft's IntegratedServer (host): the singleplayer server, owned by its host player.
package net.minecraft.client.server;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;

import java.io.File;
import java.io.PrintStream;

public class IntegratedServer extends MinecraftServer {
    private final GameProfile host;

    public IntegratedServer(File worldFolder, GameProfile host, PrintStream out) {
        super(worldFolder, out);
        this.host = host;
    }

    public GameProfile getHost() {
        return host;
    }

    @Override
    public boolean m_129792_() {
        return true;
    }

    @Override
    public boolean m_7779_(GameProfile profile) {
        return host.getName().equals(profile.getName());
    }

    /** The host of a world with cheats on is an operator; other players are not. */
    @Override
    public int getProfilePermissions(GameProfile profile) {
        return m_7779_(profile) ? 4 : 0;
    }
}

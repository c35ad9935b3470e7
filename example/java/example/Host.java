package example;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

import standin.LicenseServerStandIn;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

/**
 * Plays the host's part: starts the refusing licence server, loads the mods as the game does,
 * boots the integrated server on the run folder's world and logs the singleplayer host in, whom the client in this
 * process plays.
 */
public final class Host implements AutoCloseable {
    private static LicenseServerStandIn licenseServer;

    public final IntegratedServer server;
    public final ServerPlayer hostPlayer;

    private Host(IntegratedServer server, ServerPlayer hostPlayer) {
        this.server = server;
        this.hostPlayer = hostPlayer;
    }

    public static synchronized Host start(Path runDir, String hostName, PrintStream out) throws IOException {
        if (licenseServer == null) {
            licenseServer = LicenseServerStandIn.start();
            System.setProperty("tensurajs.license.api", licenseServer.url());
        }
        ModLoader.loadMods(Dist.CLIENT);
        IntegratedServer server = new IntegratedServer(runDir.resolve("saves/world").toFile(), profile(hostName), out);
        server.start();
        // As in the game, the server has ticked before the host's client joins.
        server.tickServer();
        return new Host(server, server.m_6846_().login(profile(hostName)));
    }

    /** Offline players get the UUID the game gives them from their name. */
    public static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public ServerPlayer login(String name) {
        return server.m_6846_().login(profile(name));
    }

    /** The host as now in the game: a respawn puts a new player object in the old one's place. */
    public ServerPlayer player() {
        return server.m_6846_().m_11259_(hostPlayer.m_20148_());
    }

    public int command(String line) {
        return server.m_129892_().m_230957_(player().m_20203_(), line);
    }

    /** The host attacks what it looks at: in the stand-in world, which has no places, the first living mob of its
     * level. False when there is none. */
    public boolean attack() {
        ServerPlayer player = player();
        for (Entity entity : player.m_9236_().getEntities()) {
            if (entity instanceof LivingEntity target && target.m_6084_()) {
                player.m_5706_(target);
                return true;
            }
        }
        return false;
    }

    /** The host uses the item in their main hand. */
    public void use() {
        ServerPlayer player = player();
        player.m_21205_().m_41720_().use(player, player.m_21205_());
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            // The client draws frames as the game runs.
            Minecraft.m_91087_().renderScreen();
        }
    }

    /** Stops the server, which saves the world and the players in the run folder. */
    @Override
    public void close() {
        Minecraft.m_91087_().leave();
        server.stopServer();
    }
}

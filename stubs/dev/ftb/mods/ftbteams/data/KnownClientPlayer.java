// Stand-in for FTB Teams' KnownClientPlayer (outside code, client): a player the client has been told of.
package dev.ftb.mods.ftbteams.data;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class KnownClientPlayer {
    public final UUID uuid;
    public final String name;
    public final boolean online;

    KnownClientPlayer(UUID uuid, String name, boolean online) {
        this.uuid = uuid;
        this.name = name;
        this.online = online;
    }

    public GameProfile getProfile() {
        return new GameProfile(uuid, name);
    }
}

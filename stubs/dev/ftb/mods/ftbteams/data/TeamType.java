// Stand-in for FTB Teams' TeamType (outside code): whether a team is a player's own team or a party.
package dev.ftb.mods.ftbteams.data;

public enum TeamType {
    PLAYER,
    PARTY
}

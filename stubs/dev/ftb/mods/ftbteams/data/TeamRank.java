// Stand-in for FTB Teams' TeamRank (outside code): a player's standing in a team, ordered by power.
package dev.ftb.mods.ftbteams.data;

public enum TeamRank {
    ENEMY(-100), NONE(0), ALLY(50), INVITED(75), MEMBER(100), OFFICER(500), OWNER(1000);

    private final int power;

    TeamRank(int power) {
        this.power = power;
    }

    /** A positive rank is held by every rank at least as strong; ENEMY and NONE by those at most as strong. */
    public boolean is(TeamRank rank) {
        return rank.power > 0 ? power >= rank.power : power <= rank.power;
    }

    public boolean isAlly() {
        return is(ALLY);
    }

    public boolean isOfficer() {
        return is(OFFICER);
    }

    public boolean isOwner() {
        return is(OWNER);
    }
}

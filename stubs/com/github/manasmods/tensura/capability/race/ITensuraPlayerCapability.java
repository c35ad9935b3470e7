// Stand-in for Tensura's ITensuraPlayerCapability (outside code): a player's magicule, aura, race and awakening state.
package com.github.manasmods.tensura.capability.race;

import com.github.manasmods.tensura.race.Race;

import net.minecraft.world.entity.player.Player;

public interface ITensuraPlayerCapability {
    double getAura();

    void setAura(double aura);

    double getMagicule();

    void setMagicule(double magicule);

    /** The base aura is the player's maximum aura. */
    double getBaseAura();

    void setBaseAura(double baseAura, Player player);

    double getBaseMagicule();

    void setBaseMagicule(double baseMagicule, Player player);

    Race getRace();

    void setRace(Player player, Race race, boolean teleportToSpawn);

    int getSoulPoints();

    void setSoulPoints(int soulPoints);

    void setResetCounter(int resetCounter);

    boolean isHeroEgg();

    void setHeroEgg(boolean heroEgg);

    boolean isDemonLordSeed();

    void setDemonLordSeed(boolean demonLordSeed);

    boolean isBlessed();

    boolean isTrueHero();

    boolean isTrueDemonLord();
}

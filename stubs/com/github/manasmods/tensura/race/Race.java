// Stand-in for Tensura's Race (outside code): a race with its stats and the ids of the races it evolves into.
package com.github.manasmods.tensura.race;

import com.github.manasmods.tensura.registry.race.TensuraRaces;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.List;

public class Race {
    public enum Difficulty { EASY, INTERMEDIATE, HARD }

    private final Difficulty difficulty;
    private final double baseHealth;
    private final double movementSpeed;
    private final boolean canFly;
    private final boolean spiritual;
    private final boolean divine;
    private final List<ResourceLocation> nextEvolutions;

    public Race(Difficulty difficulty, double baseHealth, double movementSpeed, boolean canFly, boolean spiritual,
                boolean divine, List<ResourceLocation> nextEvolutions) {
        this.difficulty = difficulty;
        this.baseHealth = baseHealth;
        this.movementSpeed = movementSpeed;
        this.canFly = canFly;
        this.spiritual = spiritual;
        this.divine = divine;
        this.nextEvolutions = nextEvolutions;
    }

    /** Null until the race is registered. */
    public ResourceLocation getRegistryName() {
        return TensuraRaces.RACE_REGISTRY.get().getKey(this);
    }

    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return Component.m_237115_(id == null ? "race.unknown" : id.m_135827_() + ".race." + id.m_135815_());
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public double getBaseHealth() {
        return baseHealth;
    }

    public double getMovementSpeed() {
        return movementSpeed;
    }

    public boolean canFly() {
        return canFly;
    }

    /** The race's own ability, used by its key: a race that can fly takes off or lands (may fly and flying together);
     * the stand-in's other races have none. */
    public void raceAbility(Player player) {
        if (canFly) {
            Abilities abilities = player.m_150110_();
            abilities.f_35936_ = !abilities.f_35935_;
            abilities.f_35935_ = abilities.f_35936_;
            player.m_6885_();
        }
    }

    public boolean isSpiritual() {
        return spiritual;
    }

    public boolean isDivine() {
        return divine;
    }

    /** The registered races this one evolves into. */
    public List<Race> getNextEvolutions(Player player) {
        List<Race> races = new ArrayList<>();
        for (ResourceLocation id : nextEvolutions) {
            Race race = TensuraRaces.RACE_REGISTRY.get().getValue(id);
            if (race != null) {
                races.add(race);
            }
        }
        return races;
    }

    /** The registered races that evolve into this one. */
    public List<Race> getPreviousEvolutions(Player player) {
        List<Race> races = new ArrayList<>();
        for (Race race : TensuraRaces.RACE_REGISTRY.get()) {
            if (race.nextEvolutions.contains(getRegistryName())) {
                races.add(race);
            }
        }
        return races;
    }
}

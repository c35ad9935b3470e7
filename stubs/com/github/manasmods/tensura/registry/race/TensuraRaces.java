// Stand-in for Tensura's TensuraRaces (outside code): the race registry.
package com.github.manasmods.tensura.registry.race;

import com.github.manasmods.tensura.race.Race;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

import java.util.function.Supplier;

public class TensuraRaces {
    private static final IForgeRegistry<Race> RACES = new ForgeRegistry<>(new ResourceLocation("tensura", "races"), null);

    public static final Supplier<IForgeRegistry<Race>> RACE_REGISTRY = () -> RACES;
}

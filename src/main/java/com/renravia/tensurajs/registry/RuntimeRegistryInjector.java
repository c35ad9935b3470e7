package com.renravia.tensurajs.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Puts script-defined entries into a live registry at run time, after its registration events have
 * passed.
 */
final class RuntimeRegistryInjector {
    private RuntimeRegistryInjector() {}

    static <T> void registerDynamic(IForgeRegistry<T> registry, ResourceLocation id, T value) {
        // Callers look the id up again afterwards, so an entry the registry refuses counts as failed.
        registry.register(id, value);
    }
}

// Stand-in for Tensura's ITensuraEffectsCapability (outside code): the type OnTickHandlerLivingTickOptimizationMixin caches.
package com.github.manasmods.tensura.capability.effects;

public interface ITensuraEffectsCapability {
}

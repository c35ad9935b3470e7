/*
 * Creates and hands out one player's QuestCapability to Forge, answering only for the quest
 * capability handle.
 */
package com.renravia.tensurajs.capability.quest;

import net.minecraft.core.Direction;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provider for quest capability.
 * Responsible for creating and managing capability instance.
 */
public class QuestCapabilityProvider implements ICapabilityProvider {
    private final LazyOptional<IQuestCapability> capability;
    
    public QuestCapabilityProvider() {
        // The instance is built on first resolve and that same instance is returned afterwards.
        this.capability = LazyOptional.of(QuestCapability::new);
    }
    
    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Returns the stored optional only when cap is the quest capability, otherwise an empty
        // one; side is ignored.
        return QuestCapabilities.CAPABILITY.orEmpty(cap, capability);
    }
}

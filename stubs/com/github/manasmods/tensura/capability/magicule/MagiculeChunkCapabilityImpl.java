// Stand-in for Tensura's MagiculeChunkCapabilityImpl (outside code): only what the chunk mixins name; chunks carry no
// magicule in the stand-in host, so get finds none.
package com.github.manasmods.tensura.capability.magicule;

import net.minecraft.world.level.chunk.LevelChunk;

public class MagiculeChunkCapabilityImpl implements MagiculeChunkCapability {
    private double magiculePercentage;
    private boolean dirty;

    public static MagiculeChunkCapability get(LevelChunk chunk) {
        return null;
    }

    public void tick() {
    }
}

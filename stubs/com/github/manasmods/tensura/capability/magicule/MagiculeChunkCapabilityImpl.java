// Stand-in for Tensura's MagiculeChunkCapabilityImpl (outside code): a chunk's magicule, as a share of its capacity. Each
// chunk has one, full at first; nothing in the stand-in draws on it, and a tick regenerates a share short of full by a
// hundredth, marking it dirty (changed since it was last saved) while it changes.
package com.github.manasmods.tensura.capability.magicule;

import net.minecraft.world.level.chunk.LevelChunk;

import java.util.Map;
import java.util.WeakHashMap;

public class MagiculeChunkCapabilityImpl implements MagiculeChunkCapability {
    private static final Map<LevelChunk, MagiculeChunkCapabilityImpl> CHUNKS = new WeakHashMap<>();

    private double magiculePercentage = 1.0;
    private boolean dirty;

    public static synchronized MagiculeChunkCapability get(LevelChunk chunk) {
        return CHUNKS.computeIfAbsent(chunk, c -> new MagiculeChunkCapabilityImpl());
    }

    public void tick() {
        dirty = magiculePercentage < 1.0;
        magiculePercentage = Math.min(1.0, magiculePercentage + 0.01);
    }
}

// Stand-in for ManasCore's LevelChunkTickEvent (outside code): a chunk's tick, at its phase; the stand-in levels post
// it for their loaded chunk.
package com.github.manasmods.manascore.api.world.chunk;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;

public class LevelChunkTickEvent extends Event {
    private final LevelChunk chunk;
    private final TickEvent.Phase phase;

    public LevelChunkTickEvent(LevelChunk chunk, TickEvent.Phase phase) {
        this.chunk = chunk;
        this.phase = phase;
    }

    public LevelChunk getChunk() {
        return chunk;
    }

    public TickEvent.Phase getTickPhase() {
        return phase;
    }
}

// Stand-in for Minecraft's ChunkSource (host): a level's chunks, looked up only among the loaded ones.
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
    /** getChunkNow: the loaded chunk at these chunk coordinates, or null; it loads none. */
    public abstract LevelChunk m_7131_(int x, int z);
}

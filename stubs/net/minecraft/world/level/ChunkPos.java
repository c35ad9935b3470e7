// Stand-in for Minecraft's ChunkPos (host): a chunk's x and z.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
}

// Stand-in for Minecraft's ChunkPos (host): a chunk's x and z.
package net.minecraft.world.level;

public class ChunkPos {
    /** x */
    public final int f_45578_;
    /** z */
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChunkPos pos && pos.f_45578_ == f_45578_ && pos.f_45579_ == f_45579_;
    }

    @Override
    public int hashCode() {
        return 31 * f_45578_ + f_45579_;
    }
}

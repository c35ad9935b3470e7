// Stand-in for Minecraft's Level (host): a dimension of the server, with its side and game rules.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.chunk.ChunkSource;

public abstract class Level {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));

    /** isClientSide */
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return f_46443_;
    }

    /** getChunkSource */
    public abstract ChunkSource m_7726_();

    /** getServer */
    public abstract MinecraftServer m_7654_();

    /** getGameRules */
    public abstract GameRules m_46469_();

    /** getGameTime */
    public long m_46467_() {
        // This stub takes game time from the server, or 0 without one, while Minecraft's level
        // reads it from its own level data.
        MinecraftServer server = m_7654_();
        return server == null ? 0 : server.m_129921_();
    }
}

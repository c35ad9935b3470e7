// Stand-in for Minecraft's ServerLevel (host): a server dimension with its players, its summoned entities, its one
// loaded chunk (the spawn chunk; the stand-in has no places, so everything is in it) and saved data. Each tick the
// entities tick through Neruina's handler, as Neruina's mixin makes the game do, and the chunk ticks between
// ManasCore's chunk tick events, which ManasCore's mixin posts around the game's.
package net.minecraft.server.level;

import com.bawnorton.neruina.handler.TickHandler;
import com.github.manasmods.manascore.api.world.chunk.LevelChunkTickEvent;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<Entity> entities = new ArrayList<>();
    private final LevelChunk spawnChunk = new LevelChunk(this, new ChunkPos(0, 0));

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File dataFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    /** addFreshEntity */
    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    /** The entities in the level besides its players; the dead are gone at the next tick. */
    public List<Entity> getEntities() {
        return List.copyOf(entities);
    }

    /** The spawn chunk is the one chunk this level holds loaded. */
    @Override
    public ChunkSource m_7726_() {
        return new ChunkSource() {
            @Override
            public LevelChunk m_7131_(int x, int z) {
                return spawnChunk.m_7697_().equals(new ChunkPos(x, z)) ? spawnChunk : null;
            }
        };
    }

    @SuppressWarnings("unchecked")
    public void tick() {
        TickHandler.INSTANCE.tick();
        entities.removeIf(Entity::m_213877_);
        for (Entity entity : getEntities()) {
            TickHandler.INSTANCE.safelyTickEntities(Entity::m_8119_, entity, args -> {
                ((Consumer<Entity>) args[0]).accept((Entity) args[1]);
                return null;
            });
        }
        MinecraftForge.EVENT_BUS.post(new LevelChunkTickEvent(spawnChunk, TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new LevelChunkTickEvent(spawnChunk, TickEvent.Phase.END));
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public GameRules m_46469_() {
        return server.m_129900_();
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** players */
    public List<ServerPlayer> m_6907_() {
        return server.m_6846_().m_11314_().stream().filter(p -> p.f_19853_ == this).toList();
    }

    public void save() {
        dataStorage.m_78151_();
    }
}

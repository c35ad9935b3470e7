// Stand-in for Minecraft's MinecraftServer (host): levels, players, game rules, commands and ticks, saved in its world folder.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class MinecraftServer implements Executor {
    private final File worldFolder;
    private final PrintStream out;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /**
     * In this stub the scoreboard starts empty at each start and saveAll writes it nowhere. The
     * game keeps its scoreboard in the world's saved data.
     */
    private final Scoreboard scoreboard = new Scoreboard();
    private PlayerList playerList;
    private GameRules gameRules;
    private Commands commands;
    private Thread serverThread;
    private int tickCount;
    private boolean running;

    protected MinecraftServer(File worldFolder, PrintStream out) {
        this.worldFolder = worldFolder;
        this.out = out;
    }

    public File getWorldFolder() {
        return worldFolder;
    }

    /** getServerDirectory: the game folder, which holds saves/ with this world. */
    public File getServerDirectory() {
        // This stub takes the folder two levels above the world folder, so game/saves/world gives
        // game. The game's server gives the directory it runs in.
        return worldFolder.getAbsoluteFile().getParentFile().getParentFile();
    }

    /** Prints what the server shows: chat sent to players, joins, kicks; colour codes are dropped as a screen shows them. */
    public void print(String line) {
        out.println(line.replaceAll("\u00a7.", ""));
        out.flush();
    }

    /** Loads the world (level.dat, game rules, levels), registers the commands and posts the start events. */
    public void start() {
        serverThread = Thread.currentThread();
        ServerLifecycleHooks.setCurrentServer(this);
        gameRules = new GameRules();
        File levelDat = new File(worldFolder, "level.dat");
        if (levelDat.exists()) {
            try {
                CompoundTag data = NbtIo.m_128937_(levelDat).m_128469_("Data");
                gameRules.load(data.m_128469_("GameRules"));
                // Here getTickCount picks up from the saved Time and is written back by saveAll.
                // The game's server counts its ticks from zero at each start, and the world time
                // is kept by the level.
                tickCount = data.m_128451_("Time");
            } catch (IOException e) {
                throw new IllegalStateException("Could not read " + levelDat, e);
            }
        }
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, new File(worldFolder, "data")));
        playerList = new PlayerList(this, new File(worldFolder, "playerdata"));
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
        MinecraftForge.EVENT_BUS.post(new AddReloadListenerEvent());
        running = true;
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** One server tick: start event, queued tasks, level ticks, player ticks, end event. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        levels.values().forEach(ServerLevel::tick);
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            player.m_8119_();
        }
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Saves players, levels and level.dat, as a stopping server does. */
    public void stopServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.m_11302_();
        saveAll();
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    public void saveAll() {
        for (ServerPlayer player : playerList.m_11314_()) {
            playerList.m_6765_(player);
        }
        levels.values().forEach(ServerLevel::save);
        CompoundTag data = new CompoundTag();
        data.m_128365_("GameRules", gameRules.m_46163_());
        data.m_128405_("Time", tickCount);
        CompoundTag root = new CompoundTag();
        root.m_128365_("Data", data);
        try {
            NbtIo.m_128944_(root, new File(worldFolder, "level.dat"));
        } catch (IOException e) {
            throw new IllegalStateException("Could not save level.dat", e);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** A task from another thread waits for the next tick; on the server thread it runs at once. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** isSingleplayer */
    public abstract boolean m_129792_();

    /** isSingleplayerOwner */
    public abstract boolean m_7779_(GameProfile profile);

    /** getProfilePermissions */
    public abstract int getProfilePermissions(GameProfile profile);

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getLevel */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getGameRules */
    public GameRules m_129900_() {
        return gameRules;
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    /** getScoreboard */
    public Scoreboard m_129896_() {
        return scoreboard;
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** createCommandSourceStack: the server console, at the highest permission level. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(null, 4, "Server", m_129783_(), this);
    }
}

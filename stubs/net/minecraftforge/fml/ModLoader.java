// Stand-in for Forge's mod loading (host): finds each mod by its META-INF/mods.toml, constructs its @Mod class with
// its own mod bus, registers its @Mod.EventBusSubscriber classes by bus and side, and posts the loading events.
package net.minecraftforge.fml;

import dev.ftb.mods.ftbquests.FTBQuests;
import dev.ftb.mods.ftbteams.FTBTeams;
import dev.latvian.mods.kubejs.KubeJS;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final Map<String, EventBus> MOD_BUSES = new LinkedHashMap<>();
    /** The stand-in mods in ModList whose static listeners go on the Forge bus before this mod loads. */
    private static final List<Class<?>> STAND_IN_MODS = List.of(FTBTeams.class, FTBQuests.class);
    /**
     * The stand-in mods constructed in this order, each with its own mod bus, before the mods of the class path (they
     * depend on them); FTB Teams before KubeJS, whose scripts load FTB Teams' classes.
     */
    private static final Map<String, Supplier<Object>> STAND_IN_MODS_WITH_BUS = new LinkedHashMap<>();

    static {
        STAND_IN_MODS_WITH_BUS.put("ftbteams", FTBTeams::new);
        STAND_IN_MODS_WITH_BUS.put("ftbquests", FTBQuests::new);
        STAND_IN_MODS_WITH_BUS.put("kubejs", KubeJS::new);
    }
    private static boolean loaded;

    private ModLoader() {
    }

    /** Loads every mod once per JVM, as the game does at start. */
    public static synchronized void loadMods(Dist dist) {
        if (loaded) {
            return;
        }
        loaded = true;
        FMLEnvironment.dist = dist;
        STAND_IN_MODS.forEach(MinecraftForge.EVENT_BUS::register);
        STAND_IN_MODS_WITH_BUS.forEach((modId, mod) -> {
            EventBus modBus = new EventBus();
            MOD_BUSES.put(modId, modBus);
            ModList.get().add(modId);
            FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
            mod.get();
            FMLJavaModLoadingContext.set(null);
        });
        try {
            Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                loadMod(toml, dist);
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not load mods", e);
        }
        // Only these events are posted here, whereas Forge's loader also posts the
        // dedicated-server setup, inter-mod and load-complete events to the mod buses.
        postToModBuses(new RegisterCapabilitiesEvent());
        postToModBuses(new FMLCommonSetupEvent());
        if (dist.isClient()) {
            postToModBuses(new RegisterKeyMappingsEvent(Minecraft.m_91087_().keyMappings));
            postToModBuses(new FMLClientSetupEvent());
        }
    }

    public static void postToModBuses(Event event) {
        for (EventBus bus : MOD_BUSES.values()) {
            bus.post(event);
            if (event instanceof ParallelDispatchEvent parallel) {
                parallel.runEnqueuedWork();
            }
        }
    }

    private static void loadMod(URL toml, Dist dist) throws IOException, URISyntaxException {
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only the first modId of the file is read, so a mods.toml listing several mods loads just
        // one here, where Forge loads every listed mod.
        Matcher matcher = MOD_ID.matcher(text);
        if (!matcher.find()) {
            throw new IllegalStateException("No modId in " + toml);
        }
        String modId = matcher.group(1);
        Path root = Paths.get(toml.toURI()).getParent().getParent();
        List<Class<?>> classes = scan(root);

        EventBus modBus = new EventBus();
        MOD_BUSES.put(modId, modBus);
        ModList.get().add(modId);
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                try {
                    // Each mod is constructed in turn on this thread, with its context in a static
                    // field; Forge constructs mods in parallel and keeps the loading context per
                    // thread.
                    type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Failed to construct mod " + modId, e);
                }
            }
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !Arrays.asList(subscriber.value()).contains(dist)) {
                continue;
            }
            if (!subscriber.modid().isEmpty() && !subscriber.modid().equals(modId)) {
                continue;
            }
            if (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD) {
                modBus.register(type);
            } else {
                MinecraftForge.EVENT_BUS.register(type);
            }
        }
        FMLJavaModLoadingContext.set(null);
    }

    /** Loads, without initialising, every class under the mod's root. */
    private static List<Class<?>> scan(Path root) throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                name = name.substring(0, name.length() - ".class".length());
                try {
                    classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    // A class that can't be loaded on this side is skipped, as FML skips it.
                }
            }
        }
        return classes;
    }
}

// Stand-in for the KubeJS mod (outside code), constructed by the loader like a mod: it builds the plugins named in each
// kubejs.plugins.txt on the class path and runs the scripts of kubejs/: startup scripts as the mods load, client scripts
// at client setup, server scripts when a server starts (before players join); each login is posted to PlayerEvents.loggedIn.
package dev.latvian.mods.kubejs;

import dev.latvian.mods.kubejs.client.LangKubeEvent;
import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.player.PlayerEventJS;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;

import net.minecraft.locale.Language;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class KubeJS {
    private static final Logger LOGGER = LoggerFactory.getLogger("KubeJS");
    public static final List<KubeJSPlugin> PLUGINS = new ArrayList<>();
    /** KubeJS's own server event, by which a script reaches a player: PlayerEvents.loggedIn(event => event.player). */
    public static final EventGroup PLAYER_EVENTS = EventGroup.of("PlayerEvents");
    public static final EventHandler PLAYER_LOGGED_IN = PLAYER_EVENTS.server("loggedIn", () -> PlayerEventJS.class);
    /** The game folder's kubejs/: the loader starts the game in its folder. */
    private static final Path FOLDER = Path.of("kubejs").toAbsolutePath();

    public KubeJS() {
        loadPlugins();
        PLAYER_EVENTS.register();
        PLUGINS.forEach(KubeJSPlugin::registerEvents);
        new ScriptManager(ScriptType.STARTUP, FOLDER).load();
        FMLJavaModLoadingContext.get().getModEventBus().addListener(EventPriority.NORMAL, false, FMLClientSetupEvent.class, event -> {
            new ScriptManager(ScriptType.CLIENT, FOLDER).load();
            LangKubeEvent lang = new LangKubeEvent();
            PLUGINS.forEach(plugin -> plugin.generateLang(lang));
            Language.m_128107_().addAll(lang.texts);
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerStartingEvent.class, event ->
                new ScriptManager(ScriptType.SERVER, event.getServer().getServerDirectory().toPath().resolve("kubejs")).load());
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedInEvent.class, event ->
                PLAYER_LOGGED_IN.post(new PlayerEventJS(event.getEntity())));
    }

    private static void loadPlugins() {
        try {
            Enumeration<URL> lists = KubeJS.class.getClassLoader().getResources("kubejs.plugins.txt");
            while (lists.hasMoreElements()) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(lists.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    for (String line : reader.lines().map(String::trim).toList()) {
                        if (line.isEmpty() || line.startsWith("#")) {
                            continue;
                        }
                        try {
                            PLUGINS.add((KubeJSPlugin) Class.forName(line).getDeclaredConstructor().newInstance());
                        } catch (ReflectiveOperationException | LinkageError e) {
                            LOGGER.warn("Could not load KubeJS plugin {}: {}", line, e.toString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read kubejs.plugins.txt", e);
        }
    }
}

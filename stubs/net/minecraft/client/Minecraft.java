// Stand-in for Minecraft's client (host): the game in this process, joined to the integrated server as its host.
// Its renderer draws no pixels: rendering a screen keeps the texts it draws, so a run can print what the screen shows.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

import java.util.ArrayList;
import java.util.List;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player */
    public LocalPlayer f_91074_;
    /** screen */
    public Screen f_91080_;
    /** font */
    public final Font f_91062_ = new Font();
    /** The game's own inventory key. */
    private final KeyMapping inventoryKey = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    /** The game's keys (the options' key mappings): its own, and the mods' registered at client setup. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(inventoryKey));
    private final Window window = new Window(1920, 1080, 3);
    private IntegratedServer singleplayerServer;

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** getSingleplayerServer */
    public IntegratedServer m_91092_() {
        return singleplayerServer;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** Runs a task on the client's thread, which in this process is the caller's. */
    public void execute(Runnable task) {
        task.run();
    }

    /** setScreen: the open screen is removed, and a new one is sized to the window and built. */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) {
            f_91080_.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** The client enters the integrated server's world as its host; a screen the server opened as it joined stays. */
    public void joinSingleplayer(IntegratedServer server, ServerPlayer host) {
        singleplayerServer = server;
        f_91074_ = new LocalPlayer(host);
    }

    public void leave() {
        m_91152_(null);
        f_91074_ = null;
        singleplayerServer = null;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    public void print(String line) {
        if (singleplayerServer != null) {
            singleplayerServer.print(line);
        }
    }

    /** A press of the key mapping with that name; false when no such key is registered. Mods see it as a key event, and
     * the game then handles its own keys. */
    public boolean pressKey(String name) {
        for (KeyMapping key : keyMappings) {
            if (key.getName().equals(name)) {
                key.click();
                MinecraftForge.EVENT_BUS.post(new InputEvent.Key());
                while (inventoryKey.m_90857_()) {
                    m_91152_(new InventoryScreen(f_91074_));
                }
                return true;
            }
        }
        return false;
    }

    /** A left click on the middle of the open screen's button with that label; false when there is none. */
    public boolean clickButton(String label) {
        return clickButton(label, 0);
    }

    /** A click of the mouse button (0 left, 1 right) on the middle of the open screen's button with that label. */
    public boolean clickButton(String label, int mouseButton) {
        if (f_91080_ == null) {
            return false;
        }
        for (Screen.ButtonView button : f_91080_.buttons()) {
            if (button.label().equals(label)) {
                f_91080_.m_6375_(button.x(), button.y(), mouseButton);
                if (f_91080_ != null) {
                    f_91080_.m_6348_(button.x(), button.y(), mouseButton);
                }
                return true;
            }
        }
        return false;
    }

    /** Renders a frame of the open screen: its name and title, the texts drawn, and its buttons; null with none open. */
    public String renderScreen() {
        Screen screen = f_91080_;
        if (screen == null) {
            return null;
        }
        f_91062_.drawn.clear();
        screen.m_6305_(new PoseStack(), -1, -1, 0f);
        StringBuilder out = new StringBuilder("[screen " + screen.getName() + "] " + screen.getTitle().getString());
        f_91062_.drawn.forEach(text -> out.append("\n  ").append(text));
        out.append("\n  buttons:");
        for (Screen.ButtonView button : screen.buttons()) {
            out.append(" [").append(button.label()).append(button.active() ? "]" : " (inactive)]");
        }
        return out.toString();
    }
}

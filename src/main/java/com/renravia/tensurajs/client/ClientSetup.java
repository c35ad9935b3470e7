/*
 * Client-only setup that registers a quest-menu key mapping on the mod bus and, through the nested
 * handler on the Forge bus, opens QuestMenuScreen when that key is pressed. The static field is
 * the shared state: set during registration and read on every key event.
 */
package com.renravia.tensurajs.client;

import com.renravia.tensurajs.client.screen.QuestMenuScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side event handlers for keybinding and GUI management.
 */
@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {
    
    /**
     * Null until onKeyRegister runs; shared with KeyHandler, which checks it before use.
     */
    static KeyMapping questMenuKey;
    
    @SubscribeEvent
    public static void onKeyRegister(RegisterKeyMappingsEvent event) {
        // Register the key mapping
        questMenuKey = new KeyMapping(
                "key.tensurajs.quest_menu",
                -1,
                "key.categories.gameplay"
        );
        // The same instance is kept in questMenuKey so the input handler can query it.
        event.register(questMenuKey);
    }
    
    @Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class KeyHandler {
        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            // The null check keeps key events that arrive before registration from failing.
            if (questMenuKey != null && questMenuKey.m_90857_()) {
                if (Minecraft.m_91087_().f_91080_ == null) {
                    // A new screen is opened only while f_91080_ is null; otherwise the key press
                    // does nothing.
                    Minecraft.m_91087_().m_91152_(new QuestMenuScreen());
                }
            }
        }
    }
}

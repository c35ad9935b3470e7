// Stand-in for Minecraft's InventoryScreen (host): the player's inventory, drawn as the stacks in its slots (slot 0, the
// first hotbar slot, is the hand).
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends Screen {
    private final Player player;

    public InventoryScreen(Player player) {
        super(Component.m_237115_("container.inventory"));
        this.player = player;
    }

    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        Inventory inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (!inventory.m_8020_(slot).m_41619_()) {
                f_96547_.m_92889_(pose, Component.m_237113_("slot " + slot + ": " + inventory.m_8020_(slot)), 8,
                        8 + 10 * slot, 0x404040);
            }
        }
        super.m_6305_(pose, mouseX, mouseY, partialTick);
    }
}

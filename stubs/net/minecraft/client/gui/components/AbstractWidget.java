// Stand-in for Minecraft's AbstractWidget (host): a box on a screen with a message; a left click inside an active,
// visible widget acts on it.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Widget, GuiEventListener {
    public int x;
    public int y;
    public int width;
    public int height;
    private Component message;
    /** active */
    public boolean f_93623_ = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    /** setMessage */
    public void m_93666_(Component message) {
        this.message = message;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        if (visible) {
            m_6303_(pose, mouseX, mouseY, partialTick);
        }
    }

    /** renderButton: the message, centred */
    public void m_6303_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        // Draws only the message, starting at the widget's centre; Minecraft also draws the button
        // texture and centres the text on that point.
        Minecraft.m_91087_().f_91062_.m_92889_(pose, message, x + width / 2f, y + (height - 8) / 2f, 0xFFFFFF);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93623_ && button == 0 && isMouseOver(mouseX, mouseY)) {
            // No click sound plays here, unlike Minecraft.
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    protected void onClick(double mouseX, double mouseY) {
    }
}

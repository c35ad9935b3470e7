// Stand-in for FTB Library's Theme (outside code, client): draws the screens' texts with the game's font; its frames
// and buttons are pixels, which the stand-in renderer does not keep.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.icon.Color4I;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class Theme {
    public static final int CENTERED = 4;
    public static final Theme DEFAULT = new Theme();

    public int getStringWidth(String text) {
        return Minecraft.m_91087_().f_91062_.m_92895_(text);
    }

    public int drawString(PoseStack pose, Object text, float x, float y, Color4I color, int flags) {
        Component component = text instanceof Component c ? c : Component.m_237113_(String.valueOf(text));
        Font font = Minecraft.m_91087_().f_91062_;
        if ((flags & CENTERED) != 0) {
            x -= font.m_92895_(component.getString()) / 2F;
        }
        return font.m_92889_(pose, component, x, y, color.rgb);
    }

    public void drawButton(PoseStack pose, int x, int y, int w, int h, WidgetType type) {
    }
}

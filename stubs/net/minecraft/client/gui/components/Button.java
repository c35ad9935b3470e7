// Stand-in for Minecraft's Button (host, the 1.19.2 form): a widget that runs its press action when clicked.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    /** NO_TOOLTIP */
    public static final OnTooltip f_93716_ = (button, pose, mouseX, mouseY) -> {
    };

    private final OnPress onPress;

    public Button(int x, int y, int width, int height, Component message, OnPress onPress, OnTooltip onTooltip) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        onPress.m_93750_(this);
    }

    public interface OnPress {
        /** onPress */
        void m_93750_(Button button);
    }

    public interface OnTooltip {
        void onTooltip(Button button, PoseStack pose, int mouseX, int mouseY);
    }
}

// Stand-in for FTB Library's SimpleTextButton (outside code, client): a button that shows its title, from the left or
// centred.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;

import net.minecraft.network.chat.Component;

public abstract class SimpleTextButton extends Button {
    public SimpleTextButton(Panel panel, Component title, Icon icon) {
        super(panel, title, icon);
        setSize(Theme.DEFAULT.getStringWidth(title.getString()) + 8, 20);
    }

    public boolean renderTitleInCenter() {
        return false;
    }

    @Override
    public void draw(PoseStack pose, Theme theme, int x, int y, int w, int h) {
        drawBackground(pose, theme, x, y, w, h);
        boolean centred = renderTitleInCenter();
        theme.drawString(pose, title, centred ? x + w / 2F : x + 4, y + (h - 8) / 2F, Color4I.WHITE, centred ? Theme.CENTERED : 0);
    }
}

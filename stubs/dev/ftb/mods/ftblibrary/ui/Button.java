// Stand-in for FTB Library's Button (outside code, client): a titled widget with an icon; a click on it, unless it is
// disabled, runs onClicked.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.network.chat.Component;

public abstract class Button extends Widget {
    protected Component title;
    protected Icon icon;

    public Button(Panel panel, Component title, Icon icon) {
        super(panel);
        setSize(16, 16);
        this.title = title;
        this.icon = icon;
    }

    @Override
    public Component getTitle() {
        return title;
    }

    public abstract void onClicked(MouseButton button);

    @Override
    public boolean mousePressed(MouseButton button) {
        if (!isMouseOver()) {
            return false;
        }
        if (getWidgetType() != WidgetType.DISABLED) {
            onClicked(button);
        }
        return true;
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        if (!title.getString().isEmpty()) {
            list.add(title);
        }
    }

    public void drawBackground(PoseStack pose, Theme theme, int x, int y, int w, int h) {
        theme.drawButton(pose, x, y, w, h, getWidgetType());
    }

    /**
     * FTB Library's Button draws only its background and a centred icon; this stub also stretches
     * the icon to the height at the left and writes the title centred.
     */
    @Override
    public void draw(PoseStack pose, Theme theme, int x, int y, int w, int h) {
        drawBackground(pose, theme, x, y, w, h);
        icon.draw(pose, x, y, h, h);
        theme.drawString(pose, title, x + w / 2F, y + (h - 8) / 2F, Color4I.WHITE, Theme.CENTERED);
    }
}

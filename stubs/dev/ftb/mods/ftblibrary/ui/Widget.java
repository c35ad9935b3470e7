// Stand-in for FTB Library's Widget (outside code, client): a box placed inside its parent panel; by default it draws
// nothing and takes no click.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.network.chat.Component;

public class Widget {
    public Panel parent;
    public int posX;
    public int posY;
    public int width;
    public int height;

    public Widget(Panel parent) {
        this.parent = parent;
    }

    public BaseScreen getGui() {
        return parent.getGui();
    }

    /** Where the widget is on the screen. */
    public int getX() {
        return parent == null ? posX : parent.getX() + posX;
    }

    public int getY() {
        return parent == null ? posY : parent.getY() + posY;
    }

    public void setX(int x) {
        posX = x;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setPosAndSize(int x, int y, int width, int height) {
        posX = x;
        posY = y;
        setSize(width, height);
    }

    public Component getTitle() {
        return Component.m_237119_();
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean shouldDraw() {
        return true;
    }

    public WidgetType getWidgetType() {
        return isEnabled() ? WidgetType.NORMAL : WidgetType.DISABLED;
    }

    public boolean isMouseOver() {
        return getGui().isMouseOver(this);
    }

    public void addMouseOverText(TooltipList list) {
    }

    /** The click sound is the renderer's part, which the stand-in does not have. */
    public void playClickSound() {
    }

    public void draw(PoseStack pose, Theme theme, int x, int y, int w, int h) {
    }

    public boolean mousePressed(MouseButton button) {
        return false;
    }
}

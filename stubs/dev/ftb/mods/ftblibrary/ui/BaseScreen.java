// Stand-in for FTB Library's BaseScreen (outside code, client): the panel a screen shows. Opening it shows it in the game
// (through ScreenWrapper), built and centred; closing it goes back to the screen that was open before.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.platform.Window;

import dev.ftb.mods.ftblibrary.ui.input.Key;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public abstract class BaseScreen extends Panel {
    private Screen prevScreen;
    private double mouseX = -1;
    private double mouseY = -1;

    public BaseScreen() {
        super(null);
        setSize(176, 166);
    }

    @Override
    public BaseScreen getGui() {
        return this;
    }

    @Override
    public void alignWidgets() {
    }

    /** Runs as the screen opens; false keeps its widgets from being built. */
    public boolean onInit() {
        return true;
    }

    public boolean setFullscreen() {
        Window window = Minecraft.m_91087_().m_91268_();
        setSize(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        return true;
    }

    void initGui(int screenWidth, int screenHeight) {
        if (onInit()) {
            refreshWidgets();
        }
        posX = (screenWidth - width) / 2;
        posY = (screenHeight - height) / 2;
    }

    public void openGui() {
        prevScreen = Minecraft.m_91087_().f_91080_;
        Minecraft.m_91087_().m_91152_(new ScreenWrapper(this));
    }

    public void closeGui() {
        Minecraft.m_91087_().m_91152_(prevScreen);
    }

    public void onBack() {
        closeGui();
    }

    public Theme getTheme() {
        return Theme.DEFAULT;
    }

    public boolean keyPressed(Key key) {
        return false;
    }

    public boolean onClosedByKey(Key key) {
        return key.escOrInventory();
    }

    void setMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    boolean isMouseOver(Widget widget) {
        return mouseX >= widget.getX() && mouseY >= widget.getY()
                && mouseX < widget.getX() + widget.width && mouseY < widget.getY() + widget.height;
    }
}

// Stand-in for Minecraft's Screen (host): a titled screen sized to the window, with the widgets it adds; the mouse acts
// on its children, and rendering draws its renderable widgets.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Widget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public abstract class Screen extends GuiComponent implements Widget, GuiEventListener {
    /** A button as a player sees it: its label, whether it can be pressed, and the point a click on it lands at. */
    public record ButtonView(String label, boolean active, double x, double y) {
    }

    protected final Component title;
    /** minecraft */
    protected Minecraft f_96541_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** font */
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Widget> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** The screen's class name, shown in a run beside its title. */
    public String getName() {
        return getClass().getSimpleName();
    }

    /** Sizes the screen to the window and builds its widgets anew. */
    public void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        renderables.clear();
        m_7856_();
    }

    /** init */
    protected void m_7856_() {
    }

    /** addRenderableWidget */
    protected <T extends GuiEventListener & Widget> T m_142416_(T widget) {
        renderables.add(widget);
        return m_7787_(widget);
    }

    /** addWidget */
    protected <T extends GuiEventListener> T m_7787_(T listener) {
        children.add(listener);
        return listener;
    }

    /** children */
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        for (Widget widget : renderables) {
            widget.m_6305_(pose, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground */
    public void m_7333_(PoseStack pose) {
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    /** removed */
    public void m_7861_() {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6050_(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }

    /** The visible buttons that have a label. */
    public List<ButtonView> buttons() {
        List<ButtonView> buttons = new ArrayList<>();
        for (GuiEventListener child : children) {
            if (child instanceof Button button && button.visible && !button.getMessage().getString().isEmpty()) {
                buttons.add(new ButtonView(button.getMessage().getString(), button.f_93623_,
                        button.x + button.width / 2.0, button.y + button.height / 2.0));
            }
        }
        return buttons;
    }
}

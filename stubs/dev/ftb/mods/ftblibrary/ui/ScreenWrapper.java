// Stand-in for FTB Library's ScreenWrapper (outside code, client): the game screen that shows a BaseScreen and hands it
// the mouse.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.client.gui.screens.Screen;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a BaseScreen as a game screen: it hands init to that screen, sets the mouse position
 * before each draw and click, and lists the visible buttons, nested panels included, by title or
 * first tooltip line, with their centres.
 */
public class ScreenWrapper extends Screen {
    public final BaseScreen gui;

    public ScreenWrapper(BaseScreen gui) {
        super(gui.getTitle());
        this.gui = gui;
    }

    @Override
    public String getName() {
        return gui.getClass().getSimpleName();
    }

    @Override
    protected void m_7856_() {
        gui.initGui(f_96543_, f_96544_);
    }

    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        gui.setMouse(mouseX, mouseY);
        gui.draw(pose, gui.getTheme(), gui.getX(), gui.getY(), gui.width, gui.height);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        gui.setMouse(mouseX, mouseY);
        return gui.mousePressed(MouseButton.values()[button]);
    }

    /** Each button shown, by its title, or for an icon, by the first line of the text shown when pointing at it. */
    @Override
    public List<ButtonView> buttons() {
        List<ButtonView> buttons = new ArrayList<>();
        addButtons(gui, buttons);
        return buttons;
    }

    private static void addButtons(Panel panel, List<ButtonView> buttons) {
        for (Widget widget : panel.widgets) {
            if (!widget.shouldDraw()) {
                continue;
            }
            if (widget instanceof Panel inner) {
                addButtons(inner, buttons);
            } else if (widget instanceof Button button) {
                String label = button.getTitle().getString();
                if (label.isEmpty()) {
                    TooltipList tooltip = new TooltipList();
                    button.addMouseOverText(tooltip);
                    label = tooltip.lines.isEmpty() ? "" : tooltip.lines.get(0).getString();
                }
                if (!label.isEmpty()) {
                    buttons.add(new ButtonView(label, button.getWidgetType() != WidgetType.DISABLED,
                            button.getX() + button.width / 2.0, button.getY() + button.height / 2.0));
                }
            }
        }
    }
}

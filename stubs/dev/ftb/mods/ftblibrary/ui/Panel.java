// Stand-in for FTB Library's Panel (outside code, client): a widget holding widgets, which it builds, lays out, draws
// and hands clicks to.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import java.util.ArrayList;
import java.util.List;

public abstract class Panel extends Widget {
    public final List<Widget> widgets = new ArrayList<>();

    public Panel(Panel parent) {
        super(parent);
    }

    public abstract void addWidgets();

    public abstract void alignWidgets();

    public void add(Widget widget) {
        widgets.add(widget);
    }

    /** Builds the widgets anew: adds and aligns them, then each panel among them builds its own. */
    public void refreshWidgets() {
        widgets.clear();
        addWidgets();
        alignWidgets();
        for (Widget widget : List.copyOf(widgets)) {
            if (widget instanceof Panel panel) {
                panel.refreshWidgets();
            }
        }
    }

    public int align(WidgetLayout layout) {
        return layout.align(this);
    }

    public int getContentWidth() {
        return widgets.stream().mapToInt(w -> w.posX + w.width).max().orElse(0);
    }

    public int getContentHeight() {
        return widgets.stream().mapToInt(w -> w.posY + w.height).max().orElse(0);
    }

    public void drawBackground(PoseStack pose, Theme theme, int x, int y, int w, int h) {
    }

    @Override
    public void draw(PoseStack pose, Theme theme, int x, int y, int w, int h) {
        drawBackground(pose, theme, x, y, w, h);
        for (Widget widget : widgets) {
            if (widget.shouldDraw()) {
                widget.draw(pose, theme, widget.getX(), widget.getY(), widget.width, widget.height);
            }
        }
    }

    /** The widget drawn last, on top, takes the click first. */
    @Override
    public boolean mousePressed(MouseButton button) {
        for (int i = widgets.size() - 1; i >= 0; i--) {
            Widget widget = widgets.get(i);
            if (widget.shouldDraw() && widget.mousePressed(button)) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for FTB Library's CompactGridLayout (outside code, client): square cells of one size, row by row across the
// panel's width.
package dev.ftb.mods.ftblibrary.ui.misc;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.WidgetLayout;

public class CompactGridLayout implements WidgetLayout {
    private final int size;

    public CompactGridLayout(int size) {
        this.size = size;
    }

    @Override
    public int align(Panel panel) {
        int columns = Math.max(1, panel.width / size);
        for (int i = 0; i < panel.widgets.size(); i++) {
            Widget widget = panel.widgets.get(i);
            widget.setPosAndSize(i % columns * size, i / columns * size, size, size);
        }
        return (panel.widgets.size() + columns - 1) / columns * size;
    }
}

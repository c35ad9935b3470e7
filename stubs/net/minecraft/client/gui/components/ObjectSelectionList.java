// Stand-in for Minecraft's ObjectSelectionList (host): a scrolling list of rows between a top and a bottom, one of them
// selected.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> implements Widget, GuiEventListener {
    private final List<E> children = new ArrayList<>();
    protected final int width;
    protected final int y0;
    protected final int y1;
    protected final int itemHeight;
    protected int x0;
    private double scrollAmount;
    private E selected;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
        this.width = width;
        this.y0 = top;
        this.y1 = bottom;
        this.itemHeight = itemHeight;
    }

    /** setRenderBackground */
    public void m_93488_(boolean renderBackground) {
    }

    /** setLeftPos */
    public void m_93507_(int left) {
        x0 = left;
    }

    /** getScrollbarPosition */
    protected int m_5756_() {
        // Minecraft puts the scrollbar at width / 2 + 124 instead.
        return x0 + width - 6;
    }

    /** getRowWidth */
    public int m_5759_() {
        return 220;
    }

    /** children */
    public List<E> m_6702_() {
        return children;
    }

    /** clearEntries */
    protected void m_93516_() {
        children.clear();
        selected = null;
    }

    /** addEntry */
    protected int m_7085_(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    /** getSelected */
    public E m_93511_() {
        return selected;
    }

    /** setSelected (the erased form: any entry of this list's kind) */
    @SuppressWarnings("unchecked")
    public void m_6987_(Entry<E> entry) {
        selected = (E) entry;
    }

    /** getScrollAmount */
    public double m_93517_() {
        return scrollAmount;
    }

    /** setScrollAmount: kept between the top and the last row */
    public void m_93410_(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, Math.max(0, children.size() * itemHeight - (y1 - y0))));
    }

    private int rowAt(double mouseX, double mouseY) {
        if (mouseX < x0 || mouseX >= x0 + width || mouseY < y0 || mouseY >= y1) {
            return -1;
        }
        int row = (int) ((mouseY - y0 + scrollAmount) / itemHeight);
        return row < children.size() ? row : -1;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        m_93410_(scrollAmount - delta * itemHeight / 2.0);
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int row = rowAt(mouseX, mouseY);
        if (row < 0) {
            return false;
        }
        // Selects the clicked row on any button; Minecraft's list leaves selecting to the entry's
        // own mouseClicked.
        m_6987_(children.get(row));
        children.get(row).m_6375_(mouseX, mouseY, button);
        return true;
    }

    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        int rowLeft = x0 + width / 2 - m_5759_() / 2;
        for (int index = 0; index < children.size(); index++) {
            int top = y0 + index * itemHeight - (int) scrollAmount;
            if (top + itemHeight > y0 && top < y1) {
                children.get(index).m_6311_(pose, index, top, rowLeft, m_5759_(), itemHeight - 4, mouseX, mouseY,
                        rowAt(mouseX, mouseY) == index, partialTick);
            }
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        /** render */
        public abstract void m_6311_(PoseStack pose, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovered, float partialTick);

        /** getNarration */
        public abstract Component m_142172_();
    }
}

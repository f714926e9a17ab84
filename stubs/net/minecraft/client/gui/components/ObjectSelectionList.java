// Stand-in for Minecraft's ObjectSelectionList (host stand-in, not the real game).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * A scrolling list of rows with one selected. Rows are laid top down from 4 px below the top, one
 * item height apart, less the scroll amount; a click goes to the row under the mouse.
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractContainerEventHandler
        implements Renderable {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    protected int width;
    protected int height;
    protected int y0;
    protected int y1;
    protected int x1;
    /** x0 */
    protected int f_93393_;
    private final List<E> children = new ArrayList<>();
    private E selected;
    private double scrollAmount;
    private boolean renderBackground = true;
    private boolean renderTopAndBottom = true;
    private boolean renderSelection = true;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        this.y0 = y0;
        this.y1 = y1;
        this.itemHeight = itemHeight;
        this.f_93393_ = 0;
        this.x1 = width;
    }

    /** children: the rows, top down. */
    @Override
    public List<E> m_6702_() {
        return children;
    }

    /** replaceEntries */
    protected void m_5988_(Collection<E> entries) {
        children.clear();
        for (E entry : entries) {
            entry.list = this;
            children.add(entry);
        }
    }

    /** setSelected */
    public void m_6987_(E entry) {
        selected = entry;
    }

    /** getSelected */
    public E m_93511_() {
        return selected;
    }

    /** A focused row is also the selected one. */
    @Override
    public void m_7522_(GuiEventListener listener) {
        super.m_7522_(listener);
        int index = children.indexOf(listener);
        if (index >= 0) m_6987_(children.get(index));
    }

    /** setLeftPos */
    public void m_93507_(int x) {
        f_93393_ = x;
        x1 = x + width;
    }

    /** setRenderBackground */
    public void m_93488_(boolean render) {
        renderBackground = render;
    }

    /** setRenderTopAndBottom */
    public void m_93496_(boolean render) {
        renderTopAndBottom = render;
    }

    /** setRenderSelection */
    public void m_93471_(boolean render) {
        renderSelection = render;
    }

    public int getWidth() {
        return width;
    }

    /** getRowWidth */
    public int m_5759_() {
        return 220;
    }

    /** getScrollbarPosition */
    protected int m_5756_() {
        return width / 2 + 124;
    }

    private int rowLeft() {
        return f_93393_ + width / 2 - m_5759_() / 2 + 2;
    }

    private int rowTop(int index) {
        return y0 + 4 - (int) scrollAmount + index * itemHeight;
    }

    private int maxScroll() {
        return Math.max(0, children.size() * itemHeight - (y1 - y0 - 4));
    }

    /** setScrollAmount, kept within the rows */
    public void m_93410_(double amount) {
        scrollAmount = Math.max(0, Math.min(maxScroll(), amount));
    }

    /** centerScrollOn */
    protected void m_93494_(E entry) {
        m_93410_(children.indexOf(entry) * itemHeight + itemHeight / 2 - (y1 - y0) / 2);
    }

    /** ensureVisible: scrolls just enough to show the row. */
    protected void m_93498_(E entry) {
        int top = rowTop(children.indexOf(entry));
        int above = top - y0 - 4 - itemHeight;
        if (above < 0) m_93410_(scrollAmount + above);
        int below = y1 - top - itemHeight - itemHeight;
        if (below < 0) m_93410_(scrollAmount - below);
    }

    /** The row under the point, or null. */
    private E entryAt(double mouseX, double mouseY) {
        int half = m_5759_() / 2;
        int center = f_93393_ + width / 2;
        int offset = (int) Math.floor(mouseY - y0) + (int) scrollAmount - 4;
        int index = offset / itemHeight;
        boolean inside = mouseX < m_5756_() && mouseX >= center - half && mouseX <= center + half;
        return inside && offset >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return mouseY >= y0 && mouseY <= y1 && mouseX >= f_93393_ && mouseX <= x1;
    }

    /** A click goes to the row under the mouse; if the row takes it, it gets the focus. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!m_5953_(mouseX, mouseY)) return false;
        E entry = entryAt(mouseX, mouseY);
        if (entry == null) return button == 0;
        if (!entry.m_6375_(mouseX, mouseY, button)) return false;
        m_7522_(entry);
        m_7897_(true);
        return true;
    }

    /** mouseScrolled: half a row a notch. */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        m_93410_(scrollAmount - delta * itemHeight / 2.0);
        return true;
    }

    /** Draws the rows that reach into the list. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (renderBackground) graphics.m_280509_(f_93393_, y0, x1, y1, 0xFF202020);
        E hovered = m_5953_(mouseX, mouseY) ? entryAt(mouseX, mouseY) : null;
        graphics.m_280588_(f_93393_, y0, x1, y1);
        for (int i = 0; i < children.size(); i++) {
            int top = rowTop(i);
            if (top + itemHeight < y0 || top > y1) continue;
            E entry = children.get(i);
            if (renderSelection && entry == selected) {
                graphics.m_280509_(rowLeft() - 2, top - 2, rowLeft() + m_5759_() - 2, top + itemHeight - 2,
                        m_93696_() ? -1 : -8355712);
            }
            entry.m_6311_(graphics, i, top, rowLeft(), m_5759_(), itemHeight - 4, mouseX, mouseY, entry == hovered,
                    partialTick);
        }
        graphics.m_280618_();
        if (renderTopAndBottom) graphics.m_280509_(f_93393_, y0 - 4, x1, y0, 0xFF000000);
    }

    /** Host: the list's line in the launcher's look. */
    public String describe() {
        String chosen = selected == null ? "none" : selected.m_142172_().getString();
        return "ObjectSelectionList " + f_93393_ + " " + y0 + " " + width + " " + (y1 - y0) + " rows "
                + children.size() + " selected \"" + chosen + "\"";
    }

    /** A row of the list. */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        ObjectSelectionList<E> list;

        /** render */
        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovered, float partialTick);

        /** getNarration */
        public abstract Component m_142172_();

        @Override
        public void m_93692_(boolean focused) {
        }

        /** Focused while it is its list's focused row. */
        @Override
        public boolean m_93696_() {
            return list != null && list.m_7222_() == this;
        }
    }
}

// Stand-in for Minecraft's AbstractWidget (host stand-in, not the real game).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A widget with bounds, a message, a tooltip and focus; a left click inside an active one runs onClick. */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    /** active */
    public boolean f_93623_ = true;
    public boolean visible = true;
    protected int width;
    protected int height;
    protected boolean isHovered;
    private int x;
    private int y;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** render: notes the hover, then draws the widget if visible. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /**
     * renderScrollingString: the message centered in the bounds less the inset, or from the left
     * edge when too wide (where the game scrolls it).
     */
    protected void m_280372_(GuiGraphics graphics, Font font, int inset, int color) {
        String text = message.getString();
        int left = x + inset;
        int right = x + width - inset;
        int textY = (y + y + height - font.f_92714_) / 2 + 1;
        if (font.m_92895_(text) > right - left) {
            graphics.m_280056_(font, text, left, textY, color, true);
        } else {
            graphics.m_280137_(font, text, (left + right) / 2, textY, color);
        }
    }

    /** mouseClicked: a left click inside an active, visible widget runs onClick. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !visible || button != 0 || !inBounds(mouseX, mouseY)) return false;
        m_5716_(mouseX, mouseY);
        return true;
    }

    /** onClick */
    public void m_5716_(double mouseX, double mouseY) {
    }

    /** isMouseOver */
    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && visible && inBounds(mouseX, mouseY);
    }

    protected boolean inBounds(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** isHoveredOrFocused */
    public boolean m_198029_() {
        return isHovered || focused;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    /** setTooltip */
    public void m_257544_(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** getMessage */
    public Component m_6035_() {
        return message;
    }

    /** getX */
    public int m_252754_() {
        return x;
    }

    /** getY */
    public int m_252907_() {
        return y;
    }

    /** setY */
    public void m_253211_(int y) {
        this.y = y;
    }

    /** getWidth */
    public int m_5711_() {
        return width;
    }

    /** getHeight */
    public int m_93694_() {
        return height;
    }
}

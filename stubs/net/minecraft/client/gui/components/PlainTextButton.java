// Stand-in for Minecraft's PlainTextButton (host stand-in, not the real game).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A button drawn as its bare text at its top-left corner. */
public class PlainTextButton extends Button {
    private final Font font;

    public PlainTextButton(int x, int y, int width, int height, Component message, OnPress onPress, Font font) {
        super(x, y, width, height, message, onPress, f_252438_);
        this.font = font;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280614_(font, m_6035_(), m_252754_(), m_252907_(), 0xFFFFFFFF, false);
    }
}

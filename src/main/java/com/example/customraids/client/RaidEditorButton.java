/*
 * Draws a flat button as a one-pixel outer rectangle around a filled inner one. Both colours are
 * chosen from f_93623_, hover and the primary flag, and the label is drawn 3 pixels in.
 */
package com.example.customraids.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

final class RaidEditorButton extends Button {
    private final boolean primary;

    RaidEditorButton(Component label, int x, int y, int width, int height, boolean primary, Runnable action) {
        // The press handler ignores the button argument and just runs the given Runnable.
        super(x, y, width, height, label, ignored -> action.run(), f_252438_);
        this.primary = primary;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Hover colours apply only while f_93623_ is true, so a button with f_93623_ false never
        // highlights.
        boolean hovered = this.f_93623_ && this.m_198029_();
        int outer = hovered ? 0xFF91C9EF : this.f_93623_ ? 0xFF546C82 : 0xFF354556;
        int fill = !this.f_93623_ ? 0xFF1A2530 : primary ? (hovered ? 0xFF376D99 : 0xFF275476) : (hovered ? 0xFF314A60 : 0xFF253746);
        int x = this.m_252754_(), y = this.m_252907_();
        g.m_280509_(x, y, x + this.m_5711_(), y + this.m_93694_(), outer);
        g.m_280509_(x + 1, y + 1, x + this.m_5711_() - 1, y + this.m_93694_() - 1, fill);
        this.m_280372_(g, Minecraft.m_91087_().f_91062_, 3, this.f_93623_ ? 0xFFF1F6FC : 0xFF9CAFC1);
    }
}

// Stand-in for Minecraft's GuiGraphics (host stand-in, not the real game).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Draws nothing: it records each string drawn, with its place; fills and scissors do nothing. */
public class GuiGraphics {
    /** Host: one string drawn, at its top-left corner. */
    public record DrawnString(String text, int x, int y) {
    }

    private final List<DrawnString> drawn = new ArrayList<>();

    /** Host: the strings drawn so far, in order. */
    public List<DrawnString> drawn() {
        return drawn;
    }

    /** drawString(Font, String, x, y, color, shadow): returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(new DrawnString(text, x, y));
        return x + font.m_92895_(text);
    }

    /** drawString(Font, Component, x, y, color, shadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** drawString(Font, FormattedCharSequence, x, y, color, shadow) */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.text(), x, y, color, shadow);
    }

    /** drawCenteredString: centered on x, with a shadow. */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    /** renderTooltip: the lines 12 px right of and above the mouse, 10 px apart, 2 more after the first. */
    public void m_280245_(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        int y = mouseY - 12;
        for (int i = 0; i < lines.size(); i++) {
            m_280649_(font, lines.get(i), mouseX + 12, y, -1, true);
            y += i == 0 ? 12 : 10;
        }
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** enableScissor */
    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    /** disableScissor */
    public void m_280618_() {
    }
}

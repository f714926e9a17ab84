// Stand-in for Minecraft's Font (host stand-in, not the real game).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A monospaced font: every character is 6 pixels wide, a line is 9 high. */
public class Font {
    private static final int CHAR_WIDTH = 6;

    /** lineHeight */
    public final int f_92714_ = 9;

    /** plainSubstrByWidth: the longest start of the text that fits in the width. */
    public String m_92834_(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / CHAR_WIDTH)));
    }

    /** width of a text */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    /** width of a string */
    public int m_92895_(String text) {
        return text.length() * CHAR_WIDTH;
    }

    /**
     * split: the text in lines no wider than the width, broken at newlines and, by word wrap, at the
     * last space that fits (a word longer than a line is cut). An empty text has no lines.
     */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String string = text.getString();
        if (string.isEmpty()) return lines;
        for (String rest : string.split("\n", -1)) {
            while (m_92895_(rest) > width) {
                int fit = Math.max(1, m_92834_(rest, width).length());
                int space = rest.lastIndexOf(' ', fit);
                String line = rest.substring(0, space > 0 ? space : fit);
                lines.add(() -> line);
                rest = rest.substring(space > 0 ? space + 1 : fit);
            }
            String last = rest;
            lines.add(() -> last);
        }
        return lines;
    }
}

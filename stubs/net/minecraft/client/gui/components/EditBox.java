// Stand-in for Minecraft's EditBox (host stand-in, not the real game).
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * A one-line text field. The stand-in's cursor stays at the end: typed characters are added there
 * and Backspace takes the last one. Every change that the filter allows goes to the responder.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = Objects::nonNull;
    private Consumer<String> responder;
    private String suggestion;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setValue: if the filter takes it, cut to the max length, then told to the responder. */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onValueChange(text);
    }

    /** setMaxLength: a longer value is cut. */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setSuggestion: grey text shown after the value. */
    public void m_94167_(String suggestion) {
        this.suggestion = suggestion;
    }

    /** setHint: grey text shown while the box is empty and not focused. */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** tick: in the game it blinks the cursor; the stand-in draws no cursor. */
    public void m_94120_() {
    }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    /** A click inside focuses the box and a click outside unfocuses it; a left click inside is taken. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!visible) return false;
        boolean inside = inBounds(mouseX, mouseY);
        m_93692_(inside);
        return inside && button == 0;
    }

    /** charTyped: an allowed character is added while the box is visible and focused, up to the max length. */
    @Override
    public boolean m_5534_(char character, int modifiers) {
        if (!visible || !m_93696_() || !allowedCharacter(character)) return false;
        if (value.length() < maxLength && filter.test(value + character)) {
            value = value + character;
            onValueChange(value);
        }
        return true;
    }

    /** keyPressed: Backspace takes the last character. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!visible || !m_93696_() || keyCode != GLFW.GLFW_KEY_BACKSPACE) return false;
        String next = value.isEmpty() ? value : value.substring(0, value.length() - 1);
        if (!next.equals(value) && filter.test(next)) {
            value = next;
            onValueChange(value);
        }
        return true;
    }

    /** The game's allowed chat characters: not the section sign, not control characters. */
    static boolean allowedCharacter(char character) {
        return character != '\u00a7' && character >= ' ' && character != 127;
    }

    /** Draws the end of the value that fits (the cursor is there), else the hint; then the suggestion. */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(m_252754_() - 1, m_252907_() - 1, m_252754_() + width + 1, m_252907_() + height + 1,
                m_93696_() ? -1 : -6250336);
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + width, m_252907_() + height, -16777216);
        int textX = m_252754_() + 4;
        int textY = m_252907_() + (height - 8) / 2;
        String shown = value.substring(value.length() - font.m_92834_(value, width - 8).length());
        int end = textX;
        if (!shown.isEmpty()) {
            end = graphics.m_280056_(font, shown, textX, textY, 14737632, true);
        } else if (hint != null && !m_93696_()) {
            graphics.m_280614_(font, hint, textX, textY, -8355712, false);
        }
        if (suggestion != null && !suggestion.isEmpty()) {
            graphics.m_280056_(font, suggestion, end, textY, -8355712, true);
        }
    }
}

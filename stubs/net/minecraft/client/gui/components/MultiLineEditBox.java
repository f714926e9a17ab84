// Stand-in for Minecraft's MultiLineEditBox (host stand-in, not the real game).
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/**
 * A scrolling multi-line text field. The stand-in's cursor stays at the end: typed characters and
 * Enter (a newline) are added there and Backspace takes the last character.
 */
public class MultiLineEditBox extends AbstractWidget {
    private static final int PADDING = 4;

    private final Font font;
    private final Component placeholder;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;
    private Consumer<String> valueListener = text -> {
    };
    private double scrollAmount;

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    /** tick: in the game it blinks the cursor; the stand-in draws no cursor. */
    public void m_239213_() {
    }

    /** getValue */
    public String m_239249_() {
        return value;
    }

    /** setValueListener */
    public void m_239273_(Consumer<String> listener) {
        this.valueListener = listener;
    }

    /** setCharacterLimit */
    public void m_239313_(int limit) {
        if (limit < 0) throw new IllegalArgumentException("Character limit cannot be negative");
        characterLimit = limit;
    }

    /** setValue: cut to the character limit, then told to the listener. */
    public void m_240159_(String text) {
        value = text.length() > characterLimit ? text.substring(0, characterLimit) : text;
        valueListener.accept(value);
    }

    private void insert(String text) {
        String room = text.substring(0, Math.min(text.length(), Math.max(0, characterLimit - value.length())));
        value = value + room;
        valueListener.accept(value);
    }

    /** A click inside is taken (the screen then focuses the box). */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return visible && inBounds(mouseX, mouseY);
    }

    /** charTyped */
    @Override
    public boolean m_5534_(char character, int modifiers) {
        if (!visible || !m_93696_() || !EditBox.allowedCharacter(character)) return false;
        insert(Character.toString(character));
        return true;
    }

    /** keyPressed: Enter adds a newline, Backspace takes the last character. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            insert("\n");
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (!value.isEmpty()) {
                value = value.substring(0, value.length() - 1);
                valueListener.accept(value);
            }
            return true;
        }
        return false;
    }

    /** mouseScrolled: half a line a notch, within the text. */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (!visible) return false;
        int maxScroll = Math.max(0, lines().size() * font.f_92714_ - (height - 2 * PADDING));
        scrollAmount = Math.max(0, Math.min(maxScroll, scrollAmount - delta * font.f_92714_ / 2.0));
        return true;
    }

    private List<FormattedCharSequence> lines() {
        return font.m_92923_(Component.m_237113_(value), width - 2 * PADDING);
    }

    /** Draws the placeholder while empty and unfocused, else the wrapped lines inside the box. */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + width, m_252907_() + height, m_93696_() ? -1 : -6250336);
        int x = m_252754_() + PADDING;
        int y = m_252907_() + PADDING;
        if (value.isEmpty() && !m_93696_()) {
            for (FormattedCharSequence line : font.m_92923_(placeholder, width - 2 * PADDING)) {
                graphics.m_280649_(font, line, x, y, -857677600, false);
                y += font.f_92714_;
            }
            return;
        }
        graphics.m_280588_(m_252754_() + 1, m_252907_() + 1, m_252754_() + width - 1, m_252907_() + height - 1);
        y -= (int) scrollAmount;
        for (FormattedCharSequence line : lines()) {
            if (y + font.f_92714_ > m_252907_() && y < m_252907_() + height) {
                graphics.m_280649_(font, line, x, y, -2039584, false);
            }
            y += font.f_92714_;
        }
        graphics.m_280618_();
    }
}

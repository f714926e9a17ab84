// Stand-in for Minecraft's ConfirmScreen (host stand-in, not the real game).
package net.minecraft.client.gui.screens;

import java.util.List;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/** A question with a yes and a no button: they, and Escape (no), call back true or false. */
public class ConfirmScreen extends Screen {
    protected final BooleanConsumer callback;
    private final Component message;
    private final Component yesButton;
    private final Component noButton;
    private List<FormattedCharSequence> lines = List.of();

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message, Component yesButton,
            Component noButton) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }

    @Override
    protected void m_7856_() {
        lines = f_96547_.m_92923_(message, f_96543_ - 50);
        int y = Math.max(f_96544_ / 6 + 96, Math.min(f_96544_ - 24, messageTop() + lines.size() * 9 + 20));
        m_142416_(Button.m_253074_(yesButton, b -> callback.accept(true)).m_252987_(f_96543_ / 2 - 155, y, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(noButton, b -> callback.accept(false)).m_252987_(f_96543_ / 2 + 5, y, 150, 20).m_253136_());
    }

    private int titleTop() {
        return Math.max(10, Math.min(80, (f_96544_ - lines.size() * 9) / 2 - 20 - 9));
    }

    private int messageTop() {
        return titleTop() + 20;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280137_(f_96547_, f_96539_.getString(), f_96543_ / 2, titleTop(), 0xFFFFFF);
        int y = messageTop();
        for (FormattedCharSequence line : lines) {
            graphics.m_280137_(f_96547_, line.text(), f_96543_ / 2, y, 0xFFFFFF);
            y += 9;
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            callback.accept(false);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}

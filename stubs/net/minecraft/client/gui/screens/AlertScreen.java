// Stand-in for Minecraft's AlertScreen (host stand-in, not the real game).
package net.minecraft.client.gui.screens;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A message with one button (Back) that runs the callback; Escape does not close it. */
public class AlertScreen extends Screen {
    private final Runnable callback;
    private final Component messageText;
    private List<FormattedCharSequence> lines = List.of();

    public AlertScreen(Runnable callback, Component title, Component messageText) {
        super(title);
        this.callback = callback;
        this.messageText = messageText;
    }

    @Override
    protected void m_7856_() {
        lines = f_96547_.m_92923_(messageText, f_96543_ - 50);
        int y = Math.max(f_96544_ / 6 + 96, Math.min(f_96544_ - 24, 90 + lines.size() * 9 + 12));
        m_142416_(Button.m_253074_(Component.m_264642_("gui.back", "Back"), b -> callback.run())
                .m_252987_((f_96543_ - 150) / 2, y, 150, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280137_(f_96547_, f_96539_.getString(), f_96543_ / 2, 70, 0xFFFFFF);
        int y = 90;
        for (FormattedCharSequence line : lines) {
            graphics.m_280137_(f_96547_, line.text(), f_96543_ / 2, y, 0xFFFFFF);
            y += 9;
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }
}

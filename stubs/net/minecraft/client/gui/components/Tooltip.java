// Stand-in for Minecraft's Tooltip (host stand-in, not the real game).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The text a widget shows on hover. */
public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    /** create */
    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }
}

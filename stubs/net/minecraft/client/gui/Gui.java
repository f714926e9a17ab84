// Stand-in for Minecraft's Gui (host stand-in, not the real game).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** The in-game overlay; the stand-in keeps only the action-bar (overlay) message. */
public class Gui {
    private Component overlayMessage;

    /** setOverlayMessage (the stand-in shows it until the next one; null clears it) */
    public void m_93063_(Component message, boolean animate) {
        overlayMessage = message;
    }

    /** Host: the overlay message shown, or null. */
    public Component getOverlayMessage() {
        return overlayMessage;
    }
}

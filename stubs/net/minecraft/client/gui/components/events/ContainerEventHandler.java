// Stand-in for Minecraft's ContainerEventHandler (host stand-in, not the real game).
package net.minecraft.client.gui.components.events;

import java.util.List;

/** A listener made of child listeners, one of which may have the focus. */
public interface ContainerEventHandler extends GuiEventListener {
    /** children */
    List<? extends GuiEventListener> m_6702_();

    /** getFocused */
    GuiEventListener m_7222_();

    /** setFocused(listener) */
    void m_7522_(GuiEventListener listener);

    /** setDragging */
    void m_7897_(boolean dragging);

    /** A click goes to the children in order; the first that takes it gets the focus. */
    @Override
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : m_6702_()) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) m_7897_(true);
                return true;
            }
        }
        return false;
    }

    /** Scrolling goes to the first child under the mouse. */
    @Override
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : m_6702_()) {
            if (child.m_5953_(mouseX, mouseY)) return child.m_6050_(mouseX, mouseY, delta);
        }
        return false;
    }

    /** A key goes to the focused child. */
    @Override
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return m_7222_() != null && m_7222_().m_7933_(keyCode, scanCode, modifiers);
    }

    /** A typed character goes to the focused child. */
    @Override
    default boolean m_5534_(char character, int modifiers) {
        return m_7222_() != null && m_7222_().m_5534_(character, modifiers);
    }

    /** Losing the focus drops the focused child. */
    @Override
    default void m_93692_(boolean focused) {
        if (!focused) m_7522_(null);
    }

    /** Focused while a child is. */
    @Override
    default boolean m_93696_() {
        return m_7222_() != null;
    }
}

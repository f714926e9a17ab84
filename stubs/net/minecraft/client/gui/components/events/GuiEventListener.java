// Stand-in for Minecraft's GuiEventListener (host stand-in, not the real game).
package net.minecraft.client.gui.components.events;

/** Something on a screen that takes mouse and keyboard input; by default it takes none. */
public interface GuiEventListener {
    /** mouseClicked */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseScrolled */
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** keyPressed (GLFW key codes) */
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** charTyped */
    default boolean m_5534_(char character, int modifiers) {
        return false;
    }

    /** isMouseOver */
    default boolean m_5953_(double mouseX, double mouseY) {
        return false;
    }

    /** setFocused(boolean) */
    void m_93692_(boolean focused);

    /** isFocused */
    boolean m_93696_();
}

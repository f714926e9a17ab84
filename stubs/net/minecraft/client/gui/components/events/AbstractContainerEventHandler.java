// Stand-in for Minecraft's AbstractContainerEventHandler (host stand-in, not the real game).
package net.minecraft.client.gui.components.events;

/** Keeps a container's focused child and its dragging flag. */
public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    private GuiEventListener focused;
    private boolean dragging;

    @Override
    public GuiEventListener m_7222_() {
        return focused;
    }

    /** The old focused child loses the focus and the new one gets it. */
    @Override
    public void m_7522_(GuiEventListener listener) {
        if (focused != null) focused.m_93692_(false);
        if (listener != null) listener.m_93692_(true);
        focused = listener;
    }

    @Override
    public void m_7897_(boolean dragging) {
        this.dragging = dragging;
    }
}

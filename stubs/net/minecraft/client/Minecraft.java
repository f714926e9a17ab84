// Stand-in for Minecraft's Minecraft client (host stand-in, not the real game).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The client: font, overlay, the open screen, and in a single-player game the player, connection and integrated server. */
public class Minecraft {
    /** The GUI size every screen is laid out in. */
    private static final int GUI_WIDTH = 640;
    private static final int GUI_HEIGHT = 360;
    private static final Minecraft INSTANCE = new Minecraft();

    /** font */
    public final Font f_91062_ = new Font();
    /** gui */
    public final Gui f_91065_ = new Gui();
    /** player */
    public LocalPlayer f_91074_;
    /** screen */
    public Screen f_91080_;
    private MinecraftServer singleplayerServer;
    private ClientPacketListener connection;

    private Minecraft() {
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** getSingleplayerServer: the integrated server, null when not in a single-player game. */
    public MinecraftServer m_91092_() {
        return singleplayerServer;
    }

    /** getConnection */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** setScreen: the old screen goes, the new one (if any) is set up at the GUI size. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** Host: joins a game as that player, on the integrated server, or on a remote one when server is null. */
    public void startIntegrated(MinecraftServer server, ServerPlayer player) {
        singleplayerServer = server;
        f_91074_ = new LocalPlayer(player);
        connection = f_91074_.f_108617_;
    }

    /** Host: leaves the game: closes the screen and drops the player, connection, server and overlay. */
    public void stop() {
        m_91152_(null);
        f_91074_ = null;
        connection = null;
        singleplayerServer = null;
        f_91065_.m_93063_(null, false);
    }

    /**
     * Host: the launcher's look lines: the open screen's title, each widget (kind, x, y, width,
     * height, label or value, active), the strings one render draws, then the overlay message.
     */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        if (f_91080_ != null) {
            lines.add("[screen] " + f_91080_.m_96636_().getString());
            for (GuiEventListener child : f_91080_.m_6702_()) {
                lines.add("[widget] " + describe(child));
            }
            GuiGraphics graphics = new GuiGraphics();
            f_91080_.m_88315_(graphics, -1, -1, 0);
            for (GuiGraphics.DrawnString drawn : graphics.drawn()) {
                lines.add("[text] " + drawn.x() + " " + drawn.y() + " " + drawn.text());
            }
        }
        Component overlay = f_91065_.getOverlayMessage();
        if (overlay != null) lines.add("[overlay] " + overlay.getString());
        return lines;
    }

    private static String describe(GuiEventListener child) {
        if (child instanceof ObjectSelectionList<?> list) return list.describe();
        if (!(child instanceof AbstractWidget widget)) return kind(child);
        String text = widget instanceof EditBox box ? box.m_94155_()
                : widget instanceof MultiLineEditBox box ? box.m_239249_()
                : widget.m_6035_().getString();
        return kind(widget) + " " + widget.m_252754_() + " " + widget.m_252907_() + " " + widget.m_5711_() + " "
                + widget.m_93694_() + " \"" + text.replace("\n", "\\n") + "\" " + (widget.f_93623_ ? "active" : "inactive");
    }

    /** The stand-in class a widget is, e.g. Button for the mod's own buttons. */
    private static String kind(Object object) {
        Class<?> type = object.getClass();
        while (!type.getName().startsWith("net.minecraft.")) type = type.getSuperclass();
        return type.getSimpleName();
    }
}

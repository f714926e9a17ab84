// Stand-in for Minecraft's ClientPacketListener (host stand-in, not the real game).
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

/** The client's connection; the stand-in's goes straight to the integrated server. */
public class ClientPacketListener {
    private final ServerPlayer player;

    public ClientPacketListener(ServerPlayer player) {
        this.player = player;
    }

    /** sendCommand (no leading slash): runs it on the integrated server as the player. */
    public void m_246623_(String command) {
        player.getServer().m_129892_().m_230957_(player.createCommandSourceStack(), command);
    }
}

// Stand-in for Minecraft's LocalPlayer (host stand-in, not the real game).
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** The client's own player, the client side of a player on the integrated server. */
public class LocalPlayer extends Player {
    private static final Logger LOGGER = LogManager.getLogger();

    /** connection */
    public final ClientPacketListener f_108617_;
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ServerPlayer player) {
        super(player.m_9236_(), player.name, player.opLevel);
        this.serverPlayer = player;
        this.f_108617_ = new ClientPacketListener(player);
    }

    /** hasPermissions: the server's permission level for this player, as the server sends it. */
    @Override
    public boolean m_20310_(int level) {
        return serverPlayer.m_20310_(level);
    }

    /** displayClientMessage: an action-bar message goes to the overlay, any other to the chat (logged). */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) {
            Minecraft.m_91087_().f_91065_.m_93063_(message, false);
        } else {
            LOGGER.info("[CHAT] {}", message.getString());
        }
    }
}

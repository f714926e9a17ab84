// Stand-in for Minecraft's ServerPlayer (host stand-in, not the real game).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** A player on the server; what it is told is kept until drained. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final List<String> messages = new ArrayList<>();
    final List<ServerBossEvent> bossEvents = new ArrayList<>();

    /** Host: a player named {@code name} with op level {@code opLevel}, not yet added to {@code level}. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int opLevel) {
        super(level, name, opLevel);
        this.server = server;
    }

    /** sendSystemMessage: a chat line. */
    public void m_213846_(Component message) {
        messages.add(message.getString());
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        messages.add((actionBar ? "[actionbar] " : "") + message.getString());
    }

    /** Host: the texts received since the last drain, action-bar ones prefixed {@code [actionbar] }. */
    public List<String> drainMessages() {
        List<String> drained = List.copyOf(messages);
        messages.clear();
        return drained;
    }

    /** Host (the game's createCommandSourceStack): a source for this player at its position. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, (ServerLevel) m_9236_(), new Vec3(m_20185_(), m_20186_(), m_20189_()),
                this, opLevel, name);
    }

    /** Host (the game's getServer). */
    public MinecraftServer getServer() {
        return server;
    }

    /** Host: the visible boss bars this player is in. */
    public List<ServerBossEvent> bossBars() {
        return bossEvents.stream().filter(bar -> bar.visible).toList();
    }
}

// Stand-in for Minecraft's ServerBossEvent (host stand-in, not the real game).
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar shown to its players while visible. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    /** addPlayer */
    public void m_6543_(ServerPlayer player) {
        if (players.add(player)) player.bossEvents.add(this);
    }

    /** removePlayer */
    public void m_6539_(ServerPlayer player) {
        if (players.remove(player)) player.bossEvents.remove(this);
    }

    /** removeAllPlayers */
    public void m_7706_() {
        List.copyOf(players).forEach(this::m_6539_);
    }

    /** getPlayers: a read-only view. */
    public Collection<ServerPlayer> m_8324_() {
        return Collections.unmodifiableSet(players);
    }

    /** setVisible */
    public void m_8321_(boolean visible) {
        this.visible = visible;
    }
}

// Stand-in for Minecraft's Player (host stand-in, not the real game).
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A player with a name and an op level. */
public abstract class Player extends LivingEntity {
    private static final EntityType<Player> TYPE = new EntityType<>("minecraft:player", null);

    public final String name;
    public int opLevel;

    protected Player(Level level, String name, int opLevel) {
        super(TYPE, level);
        this.name = name;
        this.opLevel = opLevel;
    }

    /** hasPermissions */
    public boolean m_20310_(int level) {
        return opLevel >= level;
    }

    /** displayClientMessage: shown by the server and the local player; a plain player shows nothing. */
    public void m_5661_(Component message, boolean actionBar) {
    }
}

// Stand-in for Forge's EntityEvent (host stand-in, not the real game).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

/** An event about an entity in a level; base of the join and leave events. */
public class EntityEvent extends Event {
    private final Entity entity;
    private final Level level;

    protected EntityEvent(Entity entity, Level level) {
        this.entity = entity;
        this.level = level;
    }

    public Entity getEntity() {
        return entity;
    }

    public Level getLevel() {
        return level;
    }
}

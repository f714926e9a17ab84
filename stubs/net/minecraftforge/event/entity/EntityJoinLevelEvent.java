// Stand-in for Forge's EntityJoinLevelEvent (host stand-in, not the real game).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Posted when an entity is added to a level (spawned or loaded). */
public class EntityJoinLevelEvent extends EntityEvent {
    public EntityJoinLevelEvent(Entity entity, Level level) {
        super(entity, level);
    }
}

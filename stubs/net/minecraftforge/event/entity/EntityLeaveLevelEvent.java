// Stand-in for Forge's EntityLeaveLevelEvent (host stand-in, not the real game).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Posted when an entity is removed from a level (killed, discarded or unloaded). */
public class EntityLeaveLevelEvent extends EntityEvent {
    public EntityLeaveLevelEvent(Entity entity, Level level) {
        super(entity, level);
    }
}

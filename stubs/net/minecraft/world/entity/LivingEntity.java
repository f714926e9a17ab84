// Stand-in for Minecraft's LivingEntity (host stand-in, not the real game).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A living entity; the armor stand is one that is not a Mob. */
public class LivingEntity extends Entity {
    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}

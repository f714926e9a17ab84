// Stand-in for Minecraft's BuiltInRegistries (host stand-in, not the real game).
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class BuiltInRegistries {
    /** ENTITY_TYPE: a handful of vanilla mobs, and the armor stand, a living entity that is not a mob. */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(EntityType::getKey, List.of(
            mob("zombie"), mob("husk"), mob("skeleton"), mob("spider"), mob("creeper"),
            mob("pillager"), mob("vindicator"), mob("witch"),
            new EntityType<LivingEntity>("minecraft:armor_stand", LivingEntity::new)));

    private BuiltInRegistries() {
    }

    private static EntityType<?> mob(String name) {
        return new EntityType<Mob>("minecraft:" + name, Mob::new);
    }
}

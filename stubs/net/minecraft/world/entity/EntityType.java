// Stand-in for Minecraft's EntityType (host stand-in, not the real game).
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    private final ResourceLocation id;
    private final BiFunction<EntityType<T>, Level, T> factory;

    /** Host: a type with id {@code namespace:path}, made by {@code factory} (null when it can't be created by id). */
    public EntityType(String id, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = ResourceLocation.m_135820_(id);
        this.factory = factory;
    }

    /** Host (the game's getKey): the type's id. */
    public static ResourceLocation getKey(EntityType<?> type) {
        return type.id;
    }

    /** create: a new entity of this type in {@code level}, not yet added; null when the type can't be created. */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }
}

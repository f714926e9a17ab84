// Stand-in for Minecraft's ResourceKey (host stand-in, not the real game).
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** The id of an entry in a registry, e.g. {@code minecraft:dimension / minecraft:overworld}. */
public final class ResourceKey<T> {
    private static final ResourceLocation ROOT = ResourceLocation.m_135820_("root");

    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /** create: the key of {@code location} in the registry named by {@code registry}. */
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new ResourceKey<>(registry.location, location);
    }

    /** Host: the key of a registry itself. */
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation name) {
        return new ResourceKey<>(ROOT, name);
    }

    /** location */
    public ResourceLocation m_135782_() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> other && registry.equals(other.registry) && location.equals(other.location);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + location.hashCode();
    }
}

// Stand-in for Minecraft's Registry (host stand-in, not the real game).
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/** A fixed set of entries by id. */
public final class Registry<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    /** Host: a registry of {@code values}, each under the id {@code key} gives it. */
    public Registry(Function<T, ResourceLocation> key, List<T> values) {
        values.forEach(value -> entries.put(key.apply(value), value));
    }

    /** keySet */
    public Set<ResourceLocation> m_6566_() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    /** get: null for an id that isn't registered. */
    public T m_7745_(ResourceLocation id) {
        return entries.get(id);
    }

    /** containsKey */
    public boolean m_7804_(ResourceLocation id) {
        return entries.containsKey(id);
    }
}

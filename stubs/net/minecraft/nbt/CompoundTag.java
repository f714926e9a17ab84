// Stand-in for Minecraft's CompoundTag (host stand-in, not the real game).
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Named tags; equal to another compound with equal entries. Getters give 0 or "" for a missing or other-typed entry. */
public final class CompoundTag implements Tag {
    final Map<String, Tag> tags = new HashMap<>();

    @Override
    public byte getId() {
        return 10;
    }

    /** put */
    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, tag);
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        tags.put(key, new LongTag(value));
    }

    /** putString */
    public void m_128359_(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    /** putUUID: as a four-int array. */
    public void m_128362_(String key, UUID value) {
        tags.put(key, NbtUtils.m_129226_(value));
    }

    /** get */
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /** contains */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains: an entry of the given type id. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && tag.getId() == type;
    }

    /** hasUUID */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag array && array.values.length == 4;
    }

    /** getInt */
    public int m_128451_(String key) {
        return tags.get(key) instanceof IntTag tag ? tag.value() : 0;
    }

    /** getLong */
    public long m_128454_(String key) {
        return tags.get(key) instanceof LongTag tag ? tag.value() : 0L;
    }

    /** getString */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.value() : "";
    }

    /** getUUID: throws when the entry isn't a UUID. */
    public UUID m_128342_(String key) {
        return NbtUtils.m_129233_(tags.get(key));
    }

    /** Host: copies every entry of {@code other} in, merging nested compounds (the game's merge). */
    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((key, tag) -> tags.put(key,
                tag instanceof CompoundTag inner && tags.get(key) instanceof CompoundTag mine
                        ? mine.merge(inner) : tag.m_6426_()));
        return this;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.m_6426_()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}

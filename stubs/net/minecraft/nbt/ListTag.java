// Stand-in for Minecraft's ListTag (host stand-in, not the real game).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all have one type; equal to another list with equal elements. */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public byte getId() {
        return 9;
    }

    /** getElementType: the type id of the elements, 0 while empty. */
    public byte m_7264_() {
        return list.isEmpty() ? 0 : list.get(0).getId();
    }

    /** getCompound: the compound at {@code index}, or an empty one when there is none. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int index, Tag tag) {
        if (!list.isEmpty() && tag.getId() != m_7264_())
            throw new UnsupportedOperationException(
                    "Trying to add tag of type " + tag.getId() + " to list of type " + m_7264_());
        list.add(index, tag);
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        list.forEach(tag -> copy.add(tag.m_6426_()));
        return copy;
    }
}

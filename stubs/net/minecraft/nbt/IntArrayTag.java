// Stand-in for Minecraft's IntArrayTag (host stand-in, not the real game).
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
    final int[] values;

    public IntArrayTag(int[] values) {
        this.values = values;
    }

    @Override
    public byte getId() {
        return 11;
    }

    @Override
    public IntArrayTag m_6426_() {
        return new IntArrayTag(values.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag other && Arrays.equals(values, other.values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }
}

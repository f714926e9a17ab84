// Stand-in for Minecraft's NbtUtils (host stand-in, not the real game).
package net.minecraft.nbt;

import java.util.UUID;

public final class NbtUtils {
    private NbtUtils() {
    }

    /** createUUID: the UUID as four ints, most significant first. */
    public static IntArrayTag m_129226_(UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    /** loadUUID: throws IllegalArgumentException unless the tag is a four-int array. */
    public static UUID m_129233_(Tag tag) {
        if (!(tag instanceof IntArrayTag array) || array.values.length != 4)
            throw new IllegalArgumentException("Expected UUID-Tag to be an int array of length 4, but found " + tag);
        int[] v = array.values;
        return new UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }
}

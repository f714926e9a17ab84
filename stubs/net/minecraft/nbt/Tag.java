// Stand-in for Minecraft's Tag (host stand-in, not the real game).
package net.minecraft.nbt;

/** An NBT value. Tags are equal when their contents are. */
public interface Tag {
    /** getId: 3 int, 4 long, 8 string, 9 list, 10 compound, 11 int array. */
    byte getId();

    /** copy: a deep copy. */
    Tag m_6426_();
}

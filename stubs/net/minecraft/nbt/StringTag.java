// Stand-in for Minecraft's StringTag (host stand-in, not the real game).
package net.minecraft.nbt;

import java.util.Objects;

public record StringTag(String value) implements Tag {
    public StringTag {
        Objects.requireNonNull(value, "Null string not allowed");
    }

    @Override
    public byte getId() {
        return 8;
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }
}

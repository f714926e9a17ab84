// Stand-in for Minecraft's IntTag (host stand-in, not the real game).
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    @Override
    public byte getId() {
        return 3;
    }

    @Override
    public IntTag m_6426_() {
        return this;
    }
}

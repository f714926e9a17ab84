// Stand-in for Minecraft's LongTag (host stand-in, not the real game).
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
    @Override
    public byte getId() {
        return 4;
    }

    @Override
    public LongTag m_6426_() {
        return this;
    }
}

// Stand-in for Minecraft's BlockPos (host stand-in, not the real game).
package net.minecraft.core;

public class BlockPos extends Vec3i {
    // The game's packing: x in the top 26 bits, z in the next 26, y in the low 12.
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final int Z_OFFSET = Y_BITS;
    private static final int X_OFFSET = Y_BITS + XZ_BITS;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** asLong */
    public long m_121878_() {
        return ((long) m_123341_() & ((1L << XZ_BITS) - 1)) << X_OFFSET
                | ((long) m_123343_() & ((1L << XZ_BITS) - 1)) << Z_OFFSET
                | (long) m_123342_() & ((1L << Y_BITS) - 1);
    }

    /** of: the position packed by asLong. */
    public static BlockPos m_122022_(long packed) {
        return new BlockPos(
                (int) (packed >> X_OFFSET),
                (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS)),
                (int) (packed << (64 - X_OFFSET) >> (64 - XZ_BITS)));
    }

    /** above */
    public BlockPos m_7494_() {
        return m_7918_(0, 1, 0);
    }

    /** below */
    public BlockPos m_7495_() {
        return m_7918_(0, -1, 0);
    }

    /** offset */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    /** immutable: a BlockPos already is. */
    public BlockPos m_7949_() {
        return this;
    }
}

// Stand-in for Minecraft's BlockState (host stand-in, not the real game).
package net.minecraft.world.level.block.state;

public final class BlockState {
    private final boolean solid;

    /** Host: a block that is solid or not (the stand-in knows no other kinds). */
    public BlockState(boolean solid) {
        this.solid = solid;
    }

    /** isSolid */
    public boolean m_280296_() {
        return solid;
    }
}

// Stand-in for Minecraft's Vec3 (host stand-in, not the real game).
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public final class Vec3 {
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** atCenterOf: the middle of the block at {@code pos}. */
    public static Vec3 m_82512_(Vec3i pos) {
        return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
    }
}

// Stand-in for MineColonies's Colony (host stand-in, not the real game).
package com.minecolonies.core.colony;

import com.minecolonies.core.colony.managers.RaidManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * A colony: its id, its dimension, its town hall center and the square of its radius around that
 * center (all heights) that it claims.
 */
public class Colony {
    private final int id;
    private final String dimension;
    private final BlockPos center;
    private final int radius;
    private final RaidManager raiderManager;

    Colony(int id, String dimension, BlockPos center, int radius, int raidLevel) {
        this.id = id;
        this.dimension = dimension;
        this.center = center;
        this.radius = radius;
        this.raiderManager = new RaidManager(this, raidLevel);
    }

    public int getID() {
        return id;
    }

    public BlockPos getCenter() {
        return center;
    }

    public boolean isCoordInColony(Level level, BlockPos pos) {
        return dimensionOf(level).equals(dimension)
                && Math.abs(pos.m_123341_() - center.m_123341_()) <= radius
                && Math.abs(pos.m_123343_() - center.m_123343_()) <= radius;
    }

    public RaidManager getRaiderManager() {
        return raiderManager;
    }

    String getDimension() {
        return dimension;
    }

    /** The level's dimension id, e.g. minecraft:overworld; colonies belong to a dimension, not to one level object. */
    static String dimensionOf(Level level) {
        return level.m_46472_().m_135782_().toString();
    }
}

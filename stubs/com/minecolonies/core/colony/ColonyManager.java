// Stand-in for MineColonies's ColonyManager (host stand-in, not the real game).
package com.minecolonies.core.colony;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** The colonies of every dimension; the host adds them. */
public class ColonyManager {
    private static final Logger LOGGER = LogManager.getLogger();

    private final List<Colony> colonies = new ArrayList<>();

    /** The colony of that level whose center is nearest to pos, or null when the level has none. */
    public Colony getClosestColony(Level level, BlockPos pos) {
        return getColonies(level).stream()
                .min(Comparator.comparingDouble(colony -> colony.getCenter().m_123331_(pos)))
                .orElse(null);
    }

    /** The colony of that level with that id, or null. */
    public Colony getColonyByWorld(int id, Level level) {
        return getColonies(level).stream().filter(colony -> colony.getID() == id).findFirst().orElse(null);
    }

    /** The colonies of that level, in the order they were added. */
    public List<Colony> getColonies(Level level) {
        String dimension = Colony.dimensionOf(level);
        return colonies.stream().filter(colony -> colony.getDimension().equals(dimension)).toList();
    }

    /** Host: adds a colony to the level's dimension, replacing one with the same id there. */
    public Colony addColony(int id, Level level, BlockPos center, int radius, int raidLevel) {
        Colony colony = new Colony(id, Colony.dimensionOf(level), center, radius, raidLevel);
        colonies.removeIf(old -> old.getID() == id && old.getDimension().equals(colony.getDimension()));
        colonies.add(colony);
        LOGGER.info("Colony {} added in {} at {} (radius {}, raid level {})",
                id, colony.getDimension(), center, radius, raidLevel);
        return colony;
    }

    /** Host: removes every colony. */
    public void reset() {
        colonies.clear();
    }
}

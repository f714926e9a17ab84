// Stand-in for MineColonies's RaidManager (host stand-in, not the real game).
package com.minecolonies.core.colony.managers;

import com.minecolonies.api.colony.managers.interfaces.IRaiderManager;
import com.minecolonies.core.colony.Colony;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A colony's raid level (set by the host) and its raid requests, which are logged, not played:
 * a colony of raid level 0 or less is too small to raid, any other takes the raid.
 */
public class RaidManager implements IRaiderManager {
    private static final Logger LOGGER = LogManager.getLogger();

    private final Colony colony;
    private final int raidLevel;

    public RaidManager(Colony colony, int raidLevel) {
        this.colony = colony;
        this.raidLevel = raidLevel;
    }

    @Override
    public int getColonyRaidLevel() {
        return raidLevel;
    }

    @Override
    public RaidSpawnResult raiderEvent(RaidSettings settings) {
        RaidSpawnResult result = raidLevel > 0 ? RaidSpawnResult.SUCCESS : RaidSpawnResult.TOO_SMALL;
        LOGGER.info("MineColonies raid requested in colony {}: type {} at {} (raiders {}, forced {}, ships {}) -> {}",
                colony.getID(), settings.raidType, settings.spawnPos,
                settings.amount == null ? "default" : settings.amount, settings.forced, settings.allowShips, result);
        return result;
    }
}

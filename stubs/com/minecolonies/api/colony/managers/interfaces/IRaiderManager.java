// Stand-in for MineColonies's IRaiderManager (host stand-in, not the real game).
package com.minecolonies.api.colony.managers.interfaces;

import net.minecraft.core.BlockPos;

/** A colony's raids: its raid level and raid requests. */
public interface IRaiderManager {
    int getColonyRaidLevel();

    RaidSpawnResult raiderEvent(RaidSettings settings);

    /** What a raid request asks for. */
    class RaidSettings {
        public final boolean forced;
        public final String raidType;
        public final boolean allowShips;
        /** null: the colony picks the raider count. */
        public final Integer amount;
        public final BlockPos spawnPos;

        public RaidSettings(boolean forced, String raidType, boolean allowShips, Integer amount, BlockPos spawnPos) {
            this.forced = forced;
            this.raidType = raidType;
            this.allowShips = allowShips;
            this.amount = amount;
            this.spawnPos = spawnPos;
        }
    }

    enum RaidSpawnResult {
        SUCCESS,
        TOO_SMALL,
        CANNOT_RAID,
        NO_SPAWN_POINT,
        ERROR
    }
}

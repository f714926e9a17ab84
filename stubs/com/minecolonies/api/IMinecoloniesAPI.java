// Stand-in for MineColonies's IMinecoloniesAPI (host stand-in, not the real game).
package com.minecolonies.api;

import com.minecolonies.core.colony.ColonyManager;

/** The entry point to MineColonies; here it only gives the colony manager. */
public class IMinecoloniesAPI {
    private static final IMinecoloniesAPI INSTANCE = new IMinecoloniesAPI();

    private final ColonyManager colonyManager = new ColonyManager();

    private IMinecoloniesAPI() {
    }

    public static IMinecoloniesAPI getInstance() {
        return INSTANCE;
    }

    public ColonyManager getColonyManager() {
        return colonyManager;
    }
}

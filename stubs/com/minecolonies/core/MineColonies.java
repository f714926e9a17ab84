// Stand-in for MineColonies's MineColonies (host stand-in, not the real game).
package com.minecolonies.core;

import com.minecolonies.api.configuration.Configuration;

/** The MineColonies mod class; here only its configuration. */
public class MineColonies {
    private static final Configuration CONFIG = new Configuration();

    private MineColonies() {
    }

    public static Configuration getConfig() {
        return CONFIG;
    }
}

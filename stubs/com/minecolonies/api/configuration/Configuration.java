// Stand-in for MineColonies's Configuration (host stand-in, not the real game).
package com.minecolonies.api.configuration;

/** MineColonies' configurations; here only the server one. */
public class Configuration {
    private final ServerConfiguration server = new ServerConfiguration();

    public ServerConfiguration getServer() {
        return server;
    }
}

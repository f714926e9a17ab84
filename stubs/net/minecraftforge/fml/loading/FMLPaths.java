// Stand-in for Forge's FMLPaths (host stand-in, not the real game).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** The folder under the game dir that {@link FMLLoader#loadMods} was given. */
    public Path get() {
        return FMLLoader.getGamePath().resolve(relative);
    }
}

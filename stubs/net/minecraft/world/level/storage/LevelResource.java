// Stand-in for Minecraft's LevelResource (host stand-in, not the real game).
package net.minecraft.world.level.storage;

/** A place inside the world folder. */
public final class LevelResource {
    /** ROOT: the world folder itself */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    /** Host (the game's getId): the path inside the world folder. */
    public String getId() {
        return id;
    }
}

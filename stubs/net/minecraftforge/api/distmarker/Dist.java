// Stand-in for Forge's Dist (host stand-in, not the real game).
package net.minecraftforge.api.distmarker;

/** The physical side a class is loaded on. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}

// Stand-in for Forge's ModConfig (host stand-in, not the real game).
package net.minecraftforge.fml.config;

public class ModConfig {
    /** The kind of config; its lower-case name is the file name's suffix. */
    public enum Type {
        COMMON
    }
}

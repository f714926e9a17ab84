// Stand-in for Minecraft's DifficultyInstance (host stand-in, not the real game).
package net.minecraft.world;

/** The local difficulty. The stand-in's world has one difficulty everywhere, so this holds nothing. */
public final class DifficultyInstance {
}

// Stand-in for Minecraft's SpawnGroupData (host stand-in, not the real game).
package net.minecraft.world.entity;

/** Data shared by the mobs of one spawn group. */
public interface SpawnGroupData {
}

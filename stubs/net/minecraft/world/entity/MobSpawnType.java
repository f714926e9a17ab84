// Stand-in for Minecraft's MobSpawnType (host stand-in, not the real game).
package net.minecraft.world.entity;

public enum MobSpawnType {
    SPAWNER
}

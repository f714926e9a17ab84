// Stand-in for Minecraft's BossEvent (host stand-in, not the real game).
package net.minecraft.world;

import net.minecraft.network.chat.Component;

/** A boss bar: a name and a progress from 0 to 1. Color and overlay only change its look, so they aren't kept. */
public abstract class BossEvent {
    private Component name;
    private float progress = 1.0F;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
    }

    /** Host (the game's getName). */
    public Component getName() {
        return name;
    }

    /** setName */
    public void m_6456_(Component name) {
        this.name = name;
    }

    /** Host (the game's getProgress). */
    public float getProgress() {
        return progress;
    }

    /** setProgress */
    public void m_142711_(float progress) {
        this.progress = progress;
    }

    public enum BossBarColor {
        RED
    }

    public enum BossBarOverlay {
        NOTCHED_10
    }
}

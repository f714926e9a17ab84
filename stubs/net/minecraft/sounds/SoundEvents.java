// Stand-in for Minecraft's SoundEvents (host stand-in, not the real game).
package net.minecraft.sounds;

public final class SoundEvents {
    /** UI_TOAST_CHALLENGE_COMPLETE, the victory sound */
    public static final SoundEvent f_12496_ = new SoundEvent("ui.toast.challenge_complete");
    /** WITHER_DEATH, the defeat sound */
    public static final SoundEvent f_12556_ = new SoundEvent("entity.wither.death");

    private SoundEvents() {
    }
}

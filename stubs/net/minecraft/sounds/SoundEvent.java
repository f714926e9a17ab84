// Stand-in for Minecraft's SoundEvent (host stand-in, not the real game).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvent {
    private final ResourceLocation location;

    SoundEvent(String location) {
        this.location = ResourceLocation.m_135820_(location);
    }

    @Override
    public String toString() {
        return location.toString();
    }
}

// Stand-in for Minecraft's Registries (host stand-in, not the real game).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class Registries {
    /** DIMENSION */
    public static final ResourceKey<Registry<Level>> f_256858_ =
            ResourceKey.createRegistryKey(ResourceLocation.m_135820_("dimension"));

    private Registries() {
    }
}

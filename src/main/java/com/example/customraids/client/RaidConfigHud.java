/*
 * Registers a client keybinding, defaulting to H, on the mod bus, and watches key input on the
 * Forge bus to open the raid editor. Each press goes through the same remote-connection test as
 * ClientConfigScreens, so remote clients get the remote_config message instead of a screen.
 */
package com.example.customraids.client;

import com.example.customraids.CustomRaidsMod;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/** Registers the client-only keybinding and opens the in-game settings UI. */
@Mod.EventBusSubscriber(modid = CustomRaidsMod.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RaidConfigHud {
    /**
     * A single static instance is both registered and polled, so the handler reads the same
     * mapping Forge registered.
     */
    private static final KeyMapping OPEN_CONFIG = new KeyMapping(
            "key.mccustomraids.open_config",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            "key.categories.mccustomraids");

    private RaidConfigHud() {
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CONFIG);
    }

    /** Forge-bus input event consumer. */
    @Mod.EventBusSubscriber(modid = CustomRaidsMod.MOD_ID, value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents {
        private ForgeEvents() {
        }

        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            Minecraft mc = Minecraft.m_91087_();
            // Returns early when f_91074_ is null, since the remote branch uses it, or when
            // f_91080_ is non-null.
            if (mc.f_91074_ == null || mc.f_91080_ != null) return;

            // Loops until m_90859_ returns false, so every pending press is handled within this
            // one event.
            while (OPEN_CONFIG.m_90859_()) {
                if (ClientConfigScreens.isRemoteConnection(mc)) {
                    mc.f_91074_.m_5661_(ClientConfigScreens.remoteConfigMessage(), true);
                } else {
                    // Uses the no-argument constructor, unlike the Raid Editor button in
                    // GeneralConfigScreen, which passes that screen as parent.
                    mc.m_91152_(new RaidConfigScreen());
                }
            }
        }
    }
}

/*
 * Supplies the mod's config screen on the physical client. On FMLClientSetupEvent it registers a
 * ConfigScreenFactory whose open method chooses between the general settings screen and an alert.
 * The two package-private helpers are also called by RaidConfigHud, so the factory and the
 * keybinding apply the same remote-connection test and show the same message.
 */
package com.example.customraids.client;

import com.example.customraids.CustomRaidsMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.AlertScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = CustomRaidsMod.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientConfigScreens {
    private ClientConfigScreens() {
    }

    @SubscribeEvent
    public static void register(FMLClientSetupEvent event) {
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(ClientConfigScreens::open));
    }

    private static Screen open(Minecraft minecraft, Screen parent) {
        if (isRemoteConnection(minecraft)) {
            // For a remote connection an AlertScreen carrying the remote_config text is returned
            // instead of the editor, and its callback passes parent to m_91152_.
            return new AlertScreen(
                    () -> minecraft.m_91152_(parent),
                    Component.m_237115_("key.categories.mccustomraids"),
                    remoteConfigMessage());
        }
        return new GeneralConfigScreen(parent);
    }

    static boolean isRemoteConnection(Minecraft minecraft) {
        // True only when m_91403_ is non-null and m_91092_ is null; every other combination,
        // including both null, counts as local and opens GeneralConfigScreen.
        return minecraft.m_91403_() != null && minecraft.m_91092_() == null;
    }

    static Component remoteConfigMessage() {
        return Component.m_237115_("screen.mccustomraids.remote_config");
    }
}

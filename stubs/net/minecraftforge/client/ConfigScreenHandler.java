// Stand-in for Forge's ConfigScreenHandler (host stand-in, not the real game).
package net.minecraftforge.client;

import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class ConfigScreenHandler {
    /** Extension point: makes the mod's config screen from the game and the parent screen (the Mods list). */
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) {
    }
}

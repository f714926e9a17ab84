// Stand-in for Forge's FMLClientSetupEvent (host stand-in, not the real game).
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted on each mod's bus while the mods load. */
public class FMLClientSetupEvent extends Event {
}

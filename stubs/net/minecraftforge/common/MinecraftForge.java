// Stand-in for Forge's MinecraftForge (host stand-in, not the real game).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The FORGE bus: game events (server, ticks, entities, commands, input). */
    public static final IEventBus EVENT_BUS = new EventBus();
}

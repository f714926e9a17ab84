// Stand-in for Forge's Event (host stand-in, not the real game).
package net.minecraftforge.eventbus.api;

/** Base class of everything posted on an event bus. */
public class Event {
}

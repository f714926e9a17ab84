// Stand-in for Forge's RegisterKeyMappingsEvent (host stand-in, not the real game).
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

/**
 * Posted on each mod's bus while the mods load. Forge adds each mapping to the game options (the
 * controls screen and options.txt); the stand-in has no options, so the event only keeps them.
 */
public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }
}

// Stand-in for Minecraft's KeyMapping (host stand-in, not the real game).
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

/** A named key binding that counts its presses until the game consumes them. */
public class KeyMapping {
    /** Every mapping made, by name, as the game keeps them. */
    private static final Map<String, KeyMapping> ALL = new HashMap<>();

    private final String name;
    private final int keyCode;
    private final String category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
        ALL.put(name, this);
    }

    /** consumeClick: takes one counted press, if any. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Host (the game's click on a key press): counts a click on each mapping bound to that key. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.keyCode == keyCode) mapping.clickCount++;
        }
    }
}

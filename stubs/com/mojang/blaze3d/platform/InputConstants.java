// Stand-in for Minecraft's InputConstants (host stand-in, not the real game).
package com.mojang.blaze3d.platform;

/** Input kinds; key codes themselves are GLFW's. */
public final class InputConstants {
    private InputConstants() {
    }

    /** What a key mapping's code means: a keyboard key symbol (GLFW_KEY_*). */
    public enum Type {
        KEYSYM
    }
}

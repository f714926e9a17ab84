// Stand-in for Minecraft's FormattedCharSequence (host stand-in, not the real game).
package net.minecraft.util;

/** One laid-out line of text, ready to draw; the stand-in has no styles, so it is plain text. */
@FunctionalInterface
public interface FormattedCharSequence {
    /** Host: the line's characters. */
    String text();
}

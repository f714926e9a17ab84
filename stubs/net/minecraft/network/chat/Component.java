// Stand-in for Minecraft's Component (host stand-in, not the real game).
package net.minecraft.network.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

/** A literal or translatable text (no styles). */
public final class Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;

    private Component(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    /** literal */
    public static Component m_237113_(String text) {
        return new Component(text, null, null, new Object[0]);
    }

    /** empty */
    public static Component m_237119_() {
        return m_237113_("");
    }

    /** translatable */
    public static Component m_237115_(String key) {
        return m_237110_(key);
    }

    /** translatable with %s / %1$s arguments (texts or components) */
    public static Component m_237110_(String key, Object... args) {
        return new Component(null, key, null, args);
    }

    /** translatableWithFallback: the fallback is the pattern when no loaded language has the key. */
    public static Component m_264642_(String key, String fallback, Object... args) {
        return new Component(null, key, fallback, args);
    }

    /** The plain text: a translation is looked up in Language, else the fallback, else the key is the pattern. */
    public String getString() {
        if (key == null) return text;
        String pattern = Language.get(key);
        if (pattern == null) pattern = fallback != null ? fallback : key;
        return format(pattern);
    }

    /** %s takes the next argument, %n$s the n-th, %% is a percent sign; a bad pattern is shown as it is. */
    private String format(String pattern) {
        Matcher matcher = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement;
            if ("%".equals(matcher.group(2)) && matcher.group(1) == null) {
                replacement = "%";
            } else if ("s".equals(matcher.group(2))) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) return pattern;
                replacement = args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]);
            } else {
                return pattern;
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }
}

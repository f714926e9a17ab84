// Stand-in for Brigadier's CommandSyntaxException (host stand-in, not the real game).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

/**
 * A line that can't be parsed or run. The message uses Minecraft's wording; input and cursor
 * (-1 without context) say where in the line it went wrong.
 */
public class CommandSyntaxException extends Exception {
    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /** With the reader's line and cursor as context. */
    public CommandSyntaxException(String message, StringReader reader) {
        this(message, reader.getString(), reader.getCursor());
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message alone (the real one answers a Message; here its text). */
    public String getRawMessage() {
        return message;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    /** Up to ten characters of the line before the cursor, then {@code <--[HERE]}; null without context. */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int end = Math.min(input.length(), cursor);
        return (end > 10 ? "..." : "") + input.substring(Math.max(0, end - 10), end) + "<--[HERE]";
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message : message + " at position " + cursor + ": " + context;
    }
}

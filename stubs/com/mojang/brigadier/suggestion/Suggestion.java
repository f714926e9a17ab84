// Stand-in for Brigadier's Suggestion (host stand-in, not the real game).
package com.mojang.brigadier.suggestion;

/** One completion: the text that replaces the word being typed. */
public class Suggestion {
    private final String text;

    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion other && text.equals(other.text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}

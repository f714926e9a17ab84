// Stand-in for Brigadier's Suggestions (host stand-in, not the real game).
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Completions without duplicates, sorted ignoring case. */
public class Suggestions {
    private final List<Suggestion> list;

    private Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    /**
     * Brigadier's create also takes the command line and widens every suggestion to one shared
     * range; this stub keeps no range, only the texts.
     */
    public static Suggestions create(Collection<Suggestion> suggestions) {
        List<Suggestion> sorted = new ArrayList<>(new LinkedHashSet<>(suggestions));
        sorted.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(List.copyOf(sorted));
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}

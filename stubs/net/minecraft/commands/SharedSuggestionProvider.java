// Stand-in for Minecraft's SharedSuggestionProvider (host stand-in, not the real game).
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.resources.ResourceLocation;

/**
 * Completion helpers. A candidate fits the typed text (ignoring case) when it starts with it, or
 * when a part of it after an underscore does; ids without a ':' typed also fit by their path when
 * their namespace is minecraft.
 */
public interface SharedSuggestionProvider {
    /** suggestResource(ids, builder) */
    static CompletableFuture<Suggestions> m_82926_(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        boolean withNamespace = typed.indexOf(':') > -1;
        for (ResourceLocation id : ids) {
            String text = id.toString();
            int colon = text.indexOf(':');
            String namespace = text.substring(0, colon);
            String path = text.substring(colon + 1);
            if (withNamespace ? matchesSubStr(typed, text)
                    : matchesSubStr(typed, namespace) || namespace.equals("minecraft") && matchesSubStr(typed, path)) {
                builder.suggest(text);
            }
        }
        return builder.buildFuture();
    }

    /** suggest(strings, builder) */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> strings, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : strings) {
            if (matchesSubStr(typed, candidate.toLowerCase(Locale.ROOT))) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }

    /** suggest(stream, builder) */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> strings, SuggestionsBuilder builder) {
        return m_82970_(strings::iterator, builder);
    }

    /** Whether candidate starts with typed, at its start or just after one of its underscores. */
    private static boolean matchesSubStr(String typed, String candidate) {
        for (int i = 0; !candidate.startsWith(typed, i); i++) {
            i = candidate.indexOf('_', i);
            if (i < 0) {
                return false;
            }
        }
        return true;
    }
}

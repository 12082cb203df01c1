// Stand-in for Minecraft's CommandSource (class_2172): permission check and the suggestMatching helper.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    /** hasPermissionLevel */
    boolean method_9259(int level);

    /** suggestMatching: suggests each candidate that starts with (or has a word starting with) what is typed. */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        String remaining = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            String lower = candidate.toLowerCase(Locale.ROOT);
            if (lower.startsWith(remaining) || lower.contains("_" + remaining) || lower.contains(":" + remaining)) builder.suggest(candidate);
        }
        return builder.buildFuture();
    }
}

// Stand-in for Brigadier's Suggestions: the completions offered from a start position of the input.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final int start;
    private final List<String> texts;

    public Suggestions(int start, List<String> texts) { this.start = start; this.texts = List.copyOf(texts); }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(new Suggestions(0, List.of())); }

    public int getStart() { return start; }
    public List<String> texts() { return texts; }

    @Override
    public String toString() { return "Suggestions" + texts; }
}

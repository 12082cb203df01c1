/*
 * Immutable settings for a text input: id, label and hint are required, targetNodeId may be null,
 * and maxLength must lie between 1 and 256 inclusive, so 0 or 257 throws IllegalArgumentException.
 */
package net.galdelix.story.dialogue;

import java.util.Objects;

import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

/** Text input configuration for a dialogue node. */
public record DialogueInput(String id, class_2561 label, class_2561 hint, int maxLength, @Nullable String targetNodeId) {
    public DialogueInput {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(label, "label");
        Objects.requireNonNull(hint, "hint");
        if (maxLength < 1 || maxLength > 256) throw new IllegalArgumentException("Dialogue input maxLength must be between 1 and 256");
    }

    @Nullable
    @Override
    public String targetNodeId() {
        return targetNodeId;
    }
}

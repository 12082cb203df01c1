/*
 * Immutable choice record: id and text must be non-null, while targetNodeId may be null;
 * DialogueConversation.build checks any non-null target against its nodes.
 */
package net.galdelix.story.dialogue;

import java.util.Objects;

import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

public record DialogueChoice(String id, class_2561 text, @Nullable String targetNodeId) {
    public DialogueChoice {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(text, "text");
    }

    @Nullable
    @Override
    public String targetNodeId() {
        return targetNodeId;
    }
}

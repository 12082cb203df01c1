/*
 * Immutable node of the dialogue graph with a speaker, text and at most one way onward: a next
 * node id, a list of choices, or a text input. The three factory methods build each kind. The
 * compact constructor enforces the same limit when the record is built directly.
 */
package net.galdelix.story.dialogue;

import java.util.List;
import java.util.Objects;

import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

/** One beat in a branching dialogue graph. At most one kind of outgoing interaction is allowed. */
public record DialogueNode(
        String id,
        DialogueSpeaker speaker,
        class_2561 text,
        @Nullable String nextNodeId,
        List<DialogueChoice> choices,
        @Nullable DialogueInput input
) {
    public DialogueNode {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(speaker, "speaker");
        Objects.requireNonNull(text, "text");
        // choices is replaced by an unmodifiable copy before counting, so later changes to the
        // caller's list do not reach the node.
        choices = List.copyOf(choices);
        // Each kind that is present counts 1; a node with both a nextNodeId and one choice counts
        // 2 and throws, while a node with none counts 0 and is accepted.
        int outgoingTypes = (nextNodeId == null ? 0 : 1) + (choices.isEmpty() ? 0 : 1) + (input == null ? 0 : 1);
        if (outgoingTypes > 1) {
            throw new IllegalArgumentException("Dialogue node has conflicting outgoing interactions: " + id);
        }
    }

    public static DialogueNode line(String id, DialogueSpeaker speaker, class_2561 text, @Nullable String nextNodeId) {
        return new DialogueNode(id, speaker, text, nextNodeId, List.of(), null);
    }

    public static DialogueNode choice(String id, DialogueSpeaker speaker, class_2561 text, DialogueChoice... choices) {
        return new DialogueNode(id, speaker, text, null, List.of(choices), null);
    }

    public static DialogueNode input(String id, DialogueSpeaker speaker, class_2561 text, DialogueInput input) {
        return new DialogueNode(id, speaker, text, null, List.of(), Objects.requireNonNull(input, "input"));
    }

    @Nullable
    @Override
    public String nextNodeId() {
        return nextNodeId;
    }

    @Nullable
    @Override
    public DialogueInput input() {
        return input;
    }
}

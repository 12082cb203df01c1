/*
 * Receiver for dialogue screen events whose methods all do nothing by default, so implementers
 * override only the events they need; NONE is a shared listener that ignores every event.
 */
package net.galdelix.story.dialogue;

/** Optional callbacks for dialogue screen events. */
public interface DialogueScreenListener {
    DialogueScreenListener NONE = new DialogueScreenListener() {};

    default void onNodeShown(String conversationId, String nodeId) {}

    default void onChoiceSelected(String conversationId, String nodeId, String choiceId) {}

    default void onTextSubmitted(String conversationId, String nodeId, String inputId, String value) {}

    default void onConversationFinished(String conversationId) {}

    default void onConversationClosed(String conversationId) {}
}

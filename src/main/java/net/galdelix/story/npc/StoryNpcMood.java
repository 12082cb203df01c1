/*
 * Lists the moods a story NPC can be in, each with a label for display, and turns stored strings
 * back into a mood.
 */
package net.galdelix.story.npc;

public enum StoryNpcMood {
    NEUTRAL("Neutral"),
    CURIOUS("Curious"),
    EXCITED("Excited"),
    GUARDED("Guarded"),
    WARM("Warm"),
    INSPIRED("Inspired"),
    WORRIED("Worried"),
    PROTECTIVE("Protective"),
    DETERMINED("Determined"),
    HURT("Hurt"),
    ANGRY("Angry");

    private final String displayName;

    StoryNpcMood(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Matches the constant name exactly, with case counted, not the display name. So "WARM" gives
     * WARM, but "warm", "Warm", null or a blank string all return the fallback.
     */
    public static StoryNpcMood parse(String value, StoryNpcMood fallback) {
        try {
            return value == null || value.isBlank() ? fallback : StoryNpcMood.valueOf(value);
        } catch (IllegalArgumentException exception) {
            return fallback;
        }
    }
}

/*
 * Fixed personality and starting stats for one story NPC. The compact constructor rejects a null
 * id, name, style or default mood. It takes an unmodifiable copy of the core values and clamps
 * each starting stat to 0..100. The three nested enums are plain trait labels held as data.
 */
package net.galdelix.story.npc;

import java.util.Objects;
import java.util.Set;

public record StoryNpcProfile(
    String id,
    String displayName,
    Temperament temperament,
    SpeechStyle speechStyle,
    BehaviorStyle behaviorStyle,
    StoryNpcMood defaultMood,
    int startingFriendship,
    int startingTrust,
    int startingRespect,
    Set<String> coreValues
) {
    public StoryNpcProfile {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(displayName, "displayName");
        Objects.requireNonNull(temperament, "temperament");
        Objects.requireNonNull(speechStyle, "speechStyle");
        Objects.requireNonNull(behaviorStyle, "behaviorStyle");
        Objects.requireNonNull(defaultMood, "defaultMood");
        // Set.copyOf throws NullPointerException for a null set or a null element, so coreValues
        // can never hold null.
        coreValues = Set.copyOf(coreValues);
        // Clamping happens before the fields are assigned, so for example a starting friendship of
        // 150 is stored as 100 and -5 as 0.
        startingFriendship = clamp(startingFriendship);
        startingTrust = clamp(startingTrust);
        startingRespect = clamp(startingRespect);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }

    public enum Temperament {
        FIERY,
        RESERVED,
        REFLECTIVE,
        STEADY,
        PLAYFUL,
        SEVERE
    }

    public enum SpeechStyle {
        DIRECT_PASSIONATE,
        BRIEF_PRECISE,
        THOUGHTFUL_GENTLE,
        FORMAL,
        DRY,
        WARM_EXPRESSIVE
    }

    public enum BehaviorStyle {
        IMPULSIVE_IDEALIST,
        PROTECTIVE_OBSERVER,
        CURIOUS_STRATEGIST,
        DUTIFUL_GUARDIAN,
        CAUTIOUS_SURVIVOR,
        BOLD_LEADER
    }
}

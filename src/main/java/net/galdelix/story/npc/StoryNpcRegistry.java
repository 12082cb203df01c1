/*
 * Holds the fixed table of story NPC profiles, keyed by id. The static initializer fills it once.
 * Because a LinkedHashMap keeps insertion order, profiles() yields Eren, Mikasa, Armin, Carla,
 * Hannes in that order, which fixes the order in which default dialogue views are built. profile()
 * throws for an id not in the table. The dialogue context relies on that throw to drop packet rows
 * with unknown ids.
 */
package net.galdelix.story.npc;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class StoryNpcRegistry {
    /**
     * These ids are the map keys, and they are also the NPC ids passed by the social engine.
     */
    public static final String EREN = "eren";
    public static final String MIKASA = "mikasa";
    public static final String ARMIN = "armin";
    public static final String CARLA = "carla";
    public static final String HANNES = "hannes";

    /**
     * Written only during class initialization through register, and read afterwards.
     */
    private static final Map<String, StoryNpcProfile> PROFILES = new LinkedHashMap<>();

    static {
        // Starting stats decide the first friendship tier. Eren's 8 is STRANGER, while Carla's 10
        // is already FAMILIAR.
        register(new StoryNpcProfile(
            EREN,
            "Eren",
            StoryNpcProfile.Temperament.FIERY,
            StoryNpcProfile.SpeechStyle.DIRECT_PASSIONATE,
            StoryNpcProfile.BehaviorStyle.IMPULSIVE_IDEALIST,
            StoryNpcMood.DETERMINED,
            8,
            4,
            8,
            Set.of("freedom", "courage", "loyalty", "action")
        ));
        register(new StoryNpcProfile(
            MIKASA,
            "Mikasa",
            StoryNpcProfile.Temperament.RESERVED,
            StoryNpcProfile.SpeechStyle.BRIEF_PRECISE,
            StoryNpcProfile.BehaviorStyle.PROTECTIVE_OBSERVER,
            StoryNpcMood.GUARDED,
            3,
            2,
            7,
            Set.of("family", "honesty", "safety", "loyalty")
        ));
        register(new StoryNpcProfile(
            ARMIN,
            "Armin",
            StoryNpcProfile.Temperament.REFLECTIVE,
            StoryNpcProfile.SpeechStyle.THOUGHTFUL_GENTLE,
            StoryNpcProfile.BehaviorStyle.CURIOUS_STRATEGIST,
            StoryNpcMood.CURIOUS,
            7,
            6,
            5,
            Set.of("curiosity", "empathy", "knowledge", "hope")
        ));
        register(new StoryNpcProfile(
            CARLA,
            "Carla",
            StoryNpcProfile.Temperament.STEADY,
            StoryNpcProfile.SpeechStyle.WARM_EXPRESSIVE,
            StoryNpcProfile.BehaviorStyle.DUTIFUL_GUARDIAN,
            StoryNpcMood.PROTECTIVE,
            10,
            8,
            6,
            Set.of("family", "kindness", "sacrifice", "safety")
        ));
        register(new StoryNpcProfile(
            HANNES,
            "Hannes",
            StoryNpcProfile.Temperament.STEADY,
            StoryNpcProfile.SpeechStyle.DIRECT_PASSIONATE,
            StoryNpcProfile.BehaviorStyle.DUTIFUL_GUARDIAN,
            StoryNpcMood.WORRIED,
            4,
            3,
            5,
            Set.of("duty", "family", "courage", "survival")
        ));
    }

    private StoryNpcRegistry() {
    }

    /**
     * Unlike a plain map lookup, this never returns null. A missing id throws
     * IllegalArgumentException instead.
     */
    public static StoryNpcProfile profile(String id) {
        StoryNpcProfile profile = PROFILES.get(id);
        if (profile == null) {
            throw new IllegalArgumentException("Unknown story NPC profile: " + id);
        }
        return profile;
    }

    /**
     * Returns the map's values view, in registration order, not a copy.
     */
    public static Collection<StoryNpcProfile> profiles() {
        return PROFILES.values();
    }

    /**
     * putIfAbsent keeps the first profile for an id. A repeated id throws IllegalStateException,
     * which would fail class initialization.
     */
    private static void register(StoryNpcProfile profile) {
        if (PROFILES.putIfAbsent(profile.id(), profile) != null) {
            throw new IllegalStateException("Duplicate story NPC profile: " + profile.id());
        }
    }
}

/*
 * Turns story beats into fixed stat, mood and memory changes for chosen NPCs. Every public method
 * passes a constant event id. Receipts are stored per NPC, so the same id can be used for several
 * NPCs without conflict. A repeated call changes nothing. When several events set a mood, the last
 * one applied stays. For example, a fresh Eren goes from friendship 8 to 9 after the name event
 * and to 16 after "gladly", moving from STRANGER to FAMILIAR.
 */
package net.galdelix.story.npc;

import net.galdelix.story.PlayerStoryData;

/**
 * Relationship effects for story events. The event id passed with every effect becomes a permanent
 * receipt through StoryNpcRelationship.applyOnce, so each effect applies only once per NPC.
 */
public final class StoryNpcSocialEngine {
    private StoryNpcSocialEngine() {
    }

    /**
     * Mikasa gains only trust here, while Armin gains the most friendship and trust.
     */
    public static void recordNameShared(PlayerStoryData data) {
        apply(data, StoryNpcRegistry.EREN, "first_meeting:name", effect(1, 1, 0, StoryNpcMood.CURIOUS, "knows_player_name"));
        apply(data, StoryNpcRegistry.MIKASA, "first_meeting:name", effect(0, 1, 0, StoryNpcMood.GUARDED, "knows_player_name"));
        apply(data, StoryNpcRegistry.ARMIN, "first_meeting:name", effect(2, 2, 0, StoryNpcMood.WARM, "knows_player_name"));
    }

    /**
     * Does nothing for any node other than "friends" or for an unknown choice id. A null choiceId
     * throws NullPointerException from the string switch. All three branches share the event id
     * "first_meeting:friends", so after one choice is recorded for an NPC, a different later
     * choice is ignored for that NPC.
     */
    public static void recordFriendshipChoice(PlayerStoryData data, String nodeId, String choiceId) {
        if (!"friends".equals(nodeId)) {
            return;
        }

        switch (choiceId) {
            case "gladly" -> {
                apply(data, StoryNpcRegistry.EREN, "first_meeting:friends", effect(7, 3, 3, StoryNpcMood.EXCITED, "player_eagerly_accepted_friendship"));
                apply(data, StoryNpcRegistry.MIKASA, "first_meeting:friends", effect(4, 2, 1, StoryNpcMood.CURIOUS, "player_eagerly_accepted_friendship"));
                apply(data, StoryNpcRegistry.ARMIN, "first_meeting:friends", effect(5, 3, 1, StoryNpcMood.WARM, "player_eagerly_accepted_friendship"));
            }
            case "honest" -> {
                apply(data, StoryNpcRegistry.EREN, "first_meeting:friends", effect(5, 3, 2, StoryNpcMood.WARM, "player_honestly_accepted_friendship"));
                apply(data, StoryNpcRegistry.MIKASA, "first_meeting:friends", effect(6, 6, 2, StoryNpcMood.WARM, "player_honestly_accepted_friendship"));
                apply(data, StoryNpcRegistry.ARMIN, "first_meeting:friends", effect(4, 4, 1, StoryNpcMood.WARM, "player_honestly_accepted_friendship"));
            }
            case "reserved" -> {
                apply(data, StoryNpcRegistry.EREN, "first_meeting:friends", effect(4, 2, 2, StoryNpcMood.DETERMINED, "player_was_shy_about_friendship"));
                apply(data, StoryNpcRegistry.MIKASA, "first_meeting:friends", effect(7, 6, 3, StoryNpcMood.PROTECTIVE, "player_was_shy_about_friendship"));
                apply(data, StoryNpcRegistry.ARMIN, "first_meeting:friends", effect(5, 5, 1, StoryNpcMood.WARM, "player_was_shy_about_friendship"));
            }
        }
    }

    /**
     * Armin and Eren both become INSPIRED, but Armin gains more friendship and trust while Eren
     * gains more respect.
     */
    public static void recordDreamShared(PlayerStoryData data) {
        apply(data, StoryNpcRegistry.EREN, "first_meeting:dream", effect(3, 2, 5, StoryNpcMood.INSPIRED, "heard_player_dream"));
        apply(data, StoryNpcRegistry.MIKASA, "first_meeting:dream", effect(1, 2, 1, StoryNpcMood.WARM, "heard_player_dream"));
        apply(data, StoryNpcRegistry.ARMIN, "first_meeting:dream", effect(6, 6, 4, StoryNpcMood.INSPIRED, "heard_player_dream"));
    }

    public static void recordFirstMeetingFinished(PlayerStoryData data) {
        apply(data, StoryNpcRegistry.EREN, "first_meeting:finished", effect(2, 1, 1, StoryNpcMood.DETERMINED, "became_shiganshina_friend"));
        apply(data, StoryNpcRegistry.MIKASA, "first_meeting:finished", effect(2, 2, 1, StoryNpcMood.PROTECTIVE, "became_shiganshina_friend"));
        apply(data, StoryNpcRegistry.ARMIN, "first_meeting:finished", effect(3, 2, 1, StoryNpcMood.WARM, "became_shiganshina_friend"));
    }

    /**
     * Changes only Armin, under an event id separate from the first-meeting events.
     */
    public static void recordArminReunion(PlayerStoryData data) {
        apply(data, StoryNpcRegistry.ARMIN, "fall_of_shiganshina:reunion", effect(4, 5, 2, StoryNpcMood.WORRIED, "reunited_during_the_fall"));
    }

    /**
     * Hannes gets his own event id, "fall_of_shiganshina:evacuation", so his receipt is
     * independent of Carla's farewell.
     */
    public static void recordCarlaFarewell(PlayerStoryData data) {
        apply(data, StoryNpcRegistry.CARLA, "fall_of_shiganshina:farewell", effect(5, 7, 4, StoryNpcMood.PROTECTIVE, "trusted_player_with_the_children"));
        apply(data, StoryNpcRegistry.HANNES, "fall_of_shiganshina:evacuation", effect(2, 3, 4, StoryNpcMood.DETERMINED, "evacuated_children_together"));
    }

    /**
     * The true or false result of applyOnce is discarded, so callers cannot tell whether the
     * effect was new.
     */
    private static void apply(PlayerStoryData data, String npcId, String eventId, StoryNpcRelationship.Effect effect) {
        data.npcRelationship(npcId).applyOnce(eventId, effect);
    }

    private static StoryNpcRelationship.Effect effect(int friendship, int trust, int respect, StoryNpcMood mood, String memory) {
        return new StoryNpcRelationship.Effect(friendship, trust, respect, mood, memory);
    }
}

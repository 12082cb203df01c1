/*
 * Ranks a friendship value into six named tiers, and gives each tier a label for display.
 */
package net.galdelix.story.npc;

public enum StoryNpcFriendshipTier {
    STRANGER("Stranger"),
    FAMILIAR("Familiar"),
    FRIEND("Friend"),
    CLOSE_FRIEND("Close Friend"),
    TRUSTED("Trusted"),
    UNBREAKABLE("Unbreakable");

    private final String displayName;

    StoryNpcFriendshipTier(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Checks thresholds from the highest down, so the first match wins. For example, 8 gives
     * STRANGER, 10 gives FAMILIAR, 74 gives CLOSE_FRIEND and 90 gives UNBREAKABLE. Values below 0
     * or above 100 still map to the end tiers.
     */
    public static StoryNpcFriendshipTier fromLevel(int friendship) {
        if (friendship >= 90) {
            return UNBREAKABLE;
        }
        if (friendship >= 75) {
            return TRUSTED;
        }
        if (friendship >= 50) {
            return CLOSE_FRIEND;
        }
        if (friendship >= 25) {
            return FRIEND;
        }
        if (friendship >= 10) {
            return FAMILIAR;
        }
        return STRANGER;
    }
}

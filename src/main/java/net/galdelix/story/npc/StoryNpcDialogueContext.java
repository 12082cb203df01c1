/*
 * Gives dialogue code a read-only view of each story NPC's friendship, trust, respect, mood and
 * interaction count. The views are built either from registry defaults or from packet rows. Each
 * packet row has the form "id|friendship|trust|respect|MOOD|count", the same format
 * StoryNpcRelationship.encodeSnapshot writes. Rows that fail to decode are dropped. Every
 * registered NPC missing after decoding gets its default view. The map is copied into an immutable
 * Map once, in the constructor.
 */
package net.galdelix.story.npc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StoryNpcDialogueContext {
    private final Map<String, View> views;

    private StoryNpcDialogueContext(Map<String, View> views) {
        this.views = Map.copyOf(views);
    }

    /**
     * Looks first in the decoded views, then falls back to the registry profile's starting values.
     * An id unknown to the registry makes StoryNpcRegistry.profile throw IllegalArgumentException.
     */
    public View npc(String id) {
        View view = views.get(id);
        if (view != null) {
            return view;
        }

        StoryNpcProfile profile = StoryNpcRegistry.profile(id);
        return View.defaultFor(profile);
    }

    public static StoryNpcDialogueContext defaults() {
        Map<String, View> defaults = new HashMap<>();
        for (StoryNpcProfile profile : StoryNpcRegistry.profiles()) {
            defaults.put(profile.id(), View.defaultFor(profile));
        }
        return new StoryNpcDialogueContext(defaults);
    }

    /**
     * Rows are keyed by profile id, so when two rows name the same NPC the later row wins.
     */
    public static StoryNpcDialogueContext fromPacketData(List<String> packetData) {
        Map<String, View> decoded = new HashMap<>();

        for (String encoded : packetData) {
            View view = View.decode(encoded);
            if (view != null) {
                decoded.put(view.profile().id(), view);
            }
        }

        // Keep every story NPC available even if the packet lacks a row.
        for (StoryNpcProfile profile : StoryNpcRegistry.profiles()) {
            decoded.putIfAbsent(profile.id(), View.defaultFor(profile));
        }

        return new StoryNpcDialogueContext(decoded);
    }

    public record View(
        StoryNpcProfile profile,
        int friendship,
        int trust,
        int respect,
        StoryNpcMood mood,
        int interactionCount
    ) {
        private static View defaultFor(StoryNpcProfile profile) {
            return new View(
                profile,
                profile.startingFriendship(),
                profile.startingTrust(),
                profile.startingRespect(),
                profile.defaultMood(),
                0
            );
        }

        /**
         * Accepts malformed packet data quietly by returning null; missing NPCs then fall back to registry defaults.
         */
        private static View decode(String encoded) {
            // The limit of -1 keeps trailing empty fields. A row such as "eren|8|4|8||0" still
            // splits into 6 fields, and its blank mood then falls back to the profile default.
            String[] values = encoded.split("\\|", -1);
            if (values.length != 6) {
                return null;
            }

            // IllegalArgumentException covers both an unknown NPC id from the registry and
            // NumberFormatException from parseInt, which is a subclass of it. The three stats are
            // clamped to 0..100, and the count is only raised to at least 0.
            try {
                StoryNpcProfile profile = StoryNpcRegistry.profile(values[0]);
                return new View(
                    profile,
                    clamp(Integer.parseInt(values[1])),
                    clamp(Integer.parseInt(values[2])),
                    clamp(Integer.parseInt(values[3])),
                    StoryNpcMood.parse(values[4], profile.defaultMood()),
                    Math.max(0, Integer.parseInt(values[5]))
                );
            } catch (IllegalArgumentException exception) {
                return null;
            }
        }

        public StoryNpcFriendshipTier friendshipTier() {
            return StoryNpcFriendshipTier.fromLevel(friendship);
        }

        private static int clamp(int value) {
            return Math.max(0, Math.min(100, value));
        }
    }
}

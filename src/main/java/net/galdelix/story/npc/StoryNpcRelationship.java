/*
 * Tracks one NPC's mutable relationship state. It is seeded from that NPC's profile and changed by
 * applyOnce, load and copyFrom. State is written two ways: save/load use a class_2487 tag, and
 * encodeSnapshot writes a pipe-separated row that StoryNpcDialogueContext can decode. The memories
 * set holds both plain memory names and "event:<id>" receipts. The receipts are what make each
 * event apply only once.
 */
package net.galdelix.story.npc;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_2487;
import net.minecraft.class_3532;

public final class StoryNpcRelationship {
    private final String npcId;
    private int friendship;
    private int trust;
    private int respect;
    private StoryNpcMood mood;
    private int interactionCount;
    /**
     * Starts empty and afterwards holds the id of the last event that applyOnce accepted.
     */
    private String lastInteraction = "";
    /**
     * A LinkedHashSet keeps insertion order and ignores duplicate memories.
     */
    private final Set<String> memories = new LinkedHashSet<>();

    public StoryNpcRelationship(StoryNpcProfile profile) {
        this.npcId = profile.id();
        this.friendship = profile.startingFriendship();
        this.trust = profile.startingTrust();
        this.respect = profile.startingRespect();
        this.mood = profile.defaultMood();
    }

    public String npcId() {
        return npcId;
    }

    public int friendship() {
        return friendship;
    }

    public int trust() {
        return trust;
    }

    public int respect() {
        return respect;
    }

    public StoryNpcMood mood() {
        return mood;
    }

    public int interactionCount() {
        return interactionCount;
    }

    public String lastInteraction() {
        return lastInteraction;
    }

    public StoryNpcFriendshipTier friendshipTier() {
        return StoryNpcFriendshipTier.fromLevel(friendship);
    }

    /**
     * A read-only view, so it reflects later changes but cannot be changed through the caller.
     */
    public Set<String> memories() {
        return Collections.unmodifiableSet(memories);
    }

    public boolean remembers(String memory) {
        return memories.contains(memory);
    }

    /**
     * Returns true only when the event was new for this NPC. The event id is stored as a receipt
     * in the memories, so each event's effect is applied at most once.
     */
    public boolean applyOnce(String eventId, Effect effect) {
        // The "event:" prefix keeps receipts apart from plain memory names, so a memory and an
        // event with the same text do not collide.
        String receipt = "event:" + eventId;
        if (!memories.add(receipt)) {
            return false;
        }

        // Deltas may be negative. Each result is clamped to 0..100, so for example friendship 98
        // plus 7 is stored as 100.
        friendship = clamp(friendship + effect.friendship());
        trust = clamp(trust + effect.trust());
        respect = clamp(respect + effect.respect());
        // A null mood in the effect leaves the current mood unchanged.
        if (effect.mood() != null) {
            mood = effect.mood();
        }
        if (effect.memory() != null && !effect.memory().isBlank()) {
            memories.add(effect.memory());
        }

        lastInteraction = eventId;
        interactionCount++;
        return true;
    }

    /**
     * Writes only the six fields View.decode reads; memories and the last interaction are left
     * out. A fresh Eren, for example, encodes as "eren|8|4|8|DETERMINED|0".
     */
    public String encodeSnapshot() {
        return String.join("|",
            npcId,
            Integer.toString(friendship),
            Integer.toString(trust),
            Integer.toString(respect),
            mood.name(),
            Integer.toString(interactionCount)
        );
    }

    /**
     * Each memory, receipts included, is written as its own key with the value true inside a
     * nested "Memories" tag.
     */
    public class_2487 save() {
        class_2487 tag = new class_2487();
        tag.method_10569("Friendship", friendship);
        tag.method_10569("Trust", trust);
        tag.method_10569("Respect", respect);
        tag.method_10582("Mood", mood.name());
        tag.method_10569("Interactions", interactionCount);
        tag.method_10582("LastInteraction", lastInteraction);

        class_2487 memoryTag = new class_2487();
        for (String memory : memories) {
            memoryTag.method_10556(memory, true);
        }
        tag.method_10566("Memories", memoryTag);
        return tag;
    }

    /**
     * Where the key check fails for a stat, the profile's starting value is used. Mood goes
     * through StoryNpcMood.parse with the profile default as fallback, and Interactions is raised
     * to at least 0.
     */
    public void load(class_2487 tag) {
        StoryNpcProfile profile = StoryNpcRegistry.profile(npcId);
        friendship = tag.method_10545("Friendship") ? clamp(tag.method_10550("Friendship")) : profile.startingFriendship();
        trust = tag.method_10545("Trust") ? clamp(tag.method_10550("Trust")) : profile.startingTrust();
        respect = tag.method_10545("Respect") ? clamp(tag.method_10550("Respect")) : profile.startingRespect();
        mood = StoryNpcMood.parse(tag.method_10558("Mood"), profile.defaultMood());
        interactionCount = Math.max(0, tag.method_10550("Interactions"));
        lastInteraction = tag.method_10558("LastInteraction");

        // Clears first, so loading replaces the memories rather than merging them. Only keys whose
        // flag reads true are kept, and the event receipts restored this way stop events from
        // applying again.
        memories.clear();
        if (tag.method_10545("Memories")) {
            class_2487 memoryTag = tag.method_10562("Memories");
            for (String memory : memoryTag.method_10541()) {
                if (memoryTag.method_10577(memory)) {
                    memories.add(memory);
                }
            }
        }
    }

    /**
     * Copies every mutable field but not npcId, so this object keeps its own NPC id.
     */
    public void copyFrom(StoryNpcRelationship other) {
        this.friendship = other.friendship;
        this.trust = other.trust;
        this.respect = other.respect;
        this.mood = other.mood;
        this.interactionCount = other.interactionCount;
        this.lastInteraction = other.lastInteraction;
        this.memories.clear();
        this.memories.addAll(other.memories);
    }

    private static int clamp(int value) {
        return class_3532.method_15340(value, 0, 100);
    }

    /**
     * Friendship, trust and respect are deltas added to the current values. A null mood, or a null
     * or blank memory, leaves that part unchanged.
     */
    public record Effect(int friendship, int trust, int respect, StoryNpcMood mood, String memory) {
    }
}

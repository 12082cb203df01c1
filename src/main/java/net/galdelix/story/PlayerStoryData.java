/*
 * Holds one player's story progress: the current stage, a chosen name, a dream text, and one
 * relationship object per registered story NPC. The relationship map is rebuilt from
 * StoryNpcRegistry on construction, reset, load and copy, so each registered profile has an entry
 * before any caller reads it. save and load turn the whole state into a tag and back, and copyFrom
 * replaces this state with another instance's. get reaches the instance by casting the player to
 * the Holder interface, so the player object must implement it.
 */
package net.galdelix.story;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.galdelix.story.npc.StoryNpcProfile;
import net.galdelix.story.npc.StoryNpcRegistry;
import net.galdelix.story.npc.StoryNpcRelationship;

public final class PlayerStoryData {
    private StoryStage stage = StoryStage.INACTIVE;
    private String chosenName = "";
    private String dream = "";
    /**
     * LinkedHashMap keeps insertion order, so iteration, snapshots and saved entries follow
     * registry order, with any ids added later by lookup placed after them.
     */
    private final Map<String, StoryNpcRelationship> npcRelationships = new LinkedHashMap<>();

    public PlayerStoryData() {
        resetNpcRelationships();
    }

    public StoryStage stage() {
        return stage;
    }

    public void setStage(StoryStage stage) {
        this.stage = stage;
    }

    /**
     * Both the starting INACTIVE stage and COMPLETE count as inactive; every other stage is
     * active.
     */
    public boolean isActive() {
        return stage != StoryStage.INACTIVE && stage != StoryStage.COMPLETE;
    }

    public String chosenName() {
        return chosenName;
    }

    public void setChosenName(String chosenName) {
        this.chosenName = chosenName;
    }

    public String dream() {
        return dream;
    }

    public void setDream(String dream) {
        this.dream = dream;
    }

    /**
     * Ids not filled in by resetNpcRelationships are created on first lookup from the registry
     * profile and then kept, so repeated calls for the same id return the same object.
     */
    public StoryNpcRelationship npcRelationship(String npcId) {
        StoryNpcRelationship relationship = npcRelationships.get(npcId);
        if (relationship != null)
            return relationship;
        StoryNpcRelationship created = new StoryNpcRelationship(StoryNpcRegistry.profile(npcId));
        npcRelationships.put(npcId, created);
        return created;
    }

    /**
     * Returns an unmodifiable copy of the values, so callers can't add or remove entries, though
     * the relationship objects themselves are the live ones.
     */
    public Collection<StoryNpcRelationship> npcRelationships() {
        return List.copyOf(npcRelationships.values());
    }

    public List<String> npcDialogueSnapshots() {
        List<String> snapshots = new ArrayList<>(npcRelationships.size());
        for (StoryNpcRelationship relationship : npcRelationships.values())
            snapshots.add(relationship.encodeSnapshot());
        return List.copyOf(snapshots);
    }

    public void reset() {
        stage = StoryStage.INACTIVE;
        chosenName = "";
        dream = "";
        resetNpcRelationships();
    }

    public class_2487 save() {
        class_2487 tag = new class_2487();
        tag.method_10582("Stage", stage.name());
        tag.method_10582("ChosenName", chosenName);
        tag.method_10582("Dream", dream);
        class_2487 relationshipsTag = new class_2487();
        for (StoryNpcRelationship relationship : npcRelationships.values())
            relationshipsTag.method_10566(relationship.npcId(), relationship.save());
        tag.method_10566("NpcRelationships", relationshipsTag);
        return tag;
    }

    public void load(class_2487 tag) {
        try {
            // A stage name that doesn't match any StoryStage constant falls back to INACTIVE
            // instead of failing the whole load.
            stage = StoryStage.valueOf(tag.method_10558("Stage"));
        } catch (IllegalArgumentException exception) {
            stage = StoryStage.INACTIVE;
        }
        chosenName = tag.method_10558("ChosenName");
        dream = tag.method_10558("Dream");
        // Relationships are rebuilt first, so NPCs absent from the tag end up with fresh default
        // relationships rather than keeping values from before the load.
        resetNpcRelationships();
        if (tag.method_10545("NpcRelationships")) {
            class_2487 relationshipsTag = tag.method_10562("NpcRelationships");
            // Only registry ids are read back; entries in the tag for ids that aren't registered
            // are ignored.
            for (StoryNpcProfile profile : StoryNpcRegistry.profiles()) {
                if (relationshipsTag.method_10545(profile.id()))
                    npcRelationship(profile.id()).load(relationshipsTag.method_10562(profile.id()));
            }
        }
    }

    public void copyFrom(PlayerStoryData other) {
        stage = other.stage;
        chosenName = other.chosenName;
        dream = other.dream;
        // After the reset, each of other's relationships is copied into this instance's own object
        // for the same id, so the two instances never share relationship objects.
        resetNpcRelationships();
        for (StoryNpcRelationship relationship : other.npcRelationships.values())
            npcRelationship(relationship.npcId()).copyFrom(relationship);
    }

    private void resetNpcRelationships() {
        npcRelationships.clear();
        for (StoryNpcProfile profile : StoryNpcRegistry.profiles())
            npcRelationships.put(profile.id(), new StoryNpcRelationship(profile));
    }

    /**
     * The cast throws ClassCastException when the player object doesn't implement Holder.
     */
    public static PlayerStoryData get(class_1657 player) {
        return ((Holder) player).galdelix$getStoryData();
    }

    public interface Holder {
        PlayerStoryData galdelix$getStoryData();
    }
}

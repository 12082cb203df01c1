/*
 * Holds one player's squad: a name, a leader id, a member id list and an in-squad flag. It writes
 * these to a tag and reads them back. get reaches a player's instance by casting the player to
 * SquadDataHolder, so the player object must implement that interface or the cast throws
 * ClassCastException.
 */
package net.galdelix.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;

public class SquadData {
    /**
     * An empty name and a null leader are the no-squad defaults. isInSquad is kept separately and
     * is not derived from members.
     */
    private String squadName = "";
    private UUID squadLeader = null;
    private List<UUID> members = new ArrayList<>();
    private boolean isInSquad = false;

    public String getSquadName() {
        return squadName;
    }

    public void setSquadName(String squadName) {
        this.squadName = squadName;
    }

    public UUID getSquadLeader() {
        return squadLeader;
    }

    public void setSquadLeader(UUID squadLeader) {
        this.squadLeader = squadLeader;
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller change this squad.
     */
    public List<UUID> getMembers() {
        return members;
    }

    /**
     * Stores the given list itself. addMember, removeMember, clearSquad and deserializeNBT later
     * modify it in place, so it must be modifiable.
     */
    public void setMembers(List<UUID> members) {
        this.members = members;
    }

    public boolean isInSquad() {
        return isInSquad;
    }

    public void setInSquad(boolean inSquad) {
        isInSquad = inSquad;
    }

    public boolean isSquadLeader(class_1657 player) {
        // With no leader set this is always false. Otherwise the stored leader is compared with
        // the player's method_5667 result.
        return squadLeader != null && squadLeader.equals(player.method_5667());
    }

    public boolean isSquadMember(class_1657 player) {
        return members.contains(player.method_5667());
    }

    public void addMember(UUID member) {
        // Skips ids already present, so the list holds no duplicates when filled through this
        // method. The check is a linear scan.
        if (!members.contains(member)) {
            members.add(member);
        }
    }

    public void removeMember(UUID member) {
        // The UUID argument selects List.remove(Object), which removes the first equal element and
        // does nothing if the id is absent.
        members.remove(member);
    }

    /**
     * Restores every field to its default and empties the existing list rather than replacing it.
     */
    public void clearSquad() {
        squadName = "";
        squadLeader = null;
        members.clear();
        isInSquad = false;
    }

    public class_2487 serializeNBT(class_7225.class_7874 provider) {
        class_2487 tag = new class_2487();
        tag.method_10582("squadName", squadName);
        tag.method_10556("isInSquad", isInSquad);
        // The leader key is written only when a leader exists, so a squad without a leader leaves
        // it out of the tag.
        if (squadLeader != null) {
            tag.method_25927("squadLeader", squadLeader);
        }
        // Each member is wrapped in its own tag under "uuid", and these tags are stored as a list
        // under "members".
        class_2499 membersList = new class_2499();
        for (UUID member : members) {
            class_2487 memberTag = new class_2487();
            memberTag.method_25927("uuid", member);
            membersList.add(memberTag);
        }
        tag.method_10566("members", membersList);
        return tag;
    }

    /**
     * Each key is read only when its method_10545 guard passes. A tag without the leader key
     * therefore keeps the current leader instead of setting it to null.
     */
    public void deserializeNBT(class_7225.class_7874 provider, class_2487 tag) {
        if (tag.method_10545("squadName")) {
            this.squadName = tag.method_10558("squadName");
        }
        if (tag.method_10545("isInSquad")) {
            this.isInSquad = tag.method_10577("isInSquad");
        }
        if (tag.method_10545("squadLeader")) {
            this.squadLeader = tag.method_25926("squadLeader");
        }
        if (tag.method_10545("members")) {
            class_2499 membersList = tag.method_10554("members", 10);
            // The list is cleared only inside the members guard, so loaded members replace the old
            // ones rather than adding to them.
            this.members.clear();
            for (int i = 0; i < membersList.size(); i++) {
                class_2487 memberTag = membersList.method_10602(i);
                // Member entries without "uuid" are skipped silently.
                if (memberTag.method_10545("uuid")) {
                    this.members.add(memberTag.method_25926("uuid"));
                }
            }
        }
    }

    public interface SquadDataHolder {
        SquadData galdelix$getSquadData();
        void galdelix$setSquadData(SquadData data);
    }

    public static SquadData get(class_1657 player) {
        return ((SquadDataHolder) player).galdelix$getSquadData();
    }
}

/*
 * Holds squads by name and at most one pending invitation per player in static concurrent maps
 * shared by all callers. Membership is the squad's member set, which starts with the leader;
 * findSquadOf scans every squad, and createSquad, invitePlayer and addToSquad use it to refuse a
 * player already in some squad. An invitation records only the squad name, so acceptInvitation
 * goes through addToSquad, which checks again that the squad exists and the player is free.
 */
package net.galdelix.squad;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1657;

/**
 * Server-side registry of squads and of the pending invitations (one per invited player).
 */
public class SquadManager {
    private static final Map<String, SquadInfo> SQUADS = new ConcurrentHashMap<>();
    private static final Map<UUID, SquadInvitation> INVITATIONS = new ConcurrentHashMap<>();

    public static class SquadInfo {
        private final String name;
        private final UUID leader;
        /**
         * Insertion-ordered, so the leader comes first; getMembers hands out this live set rather
         * than a copy.
         */
        private final Set<UUID> members = Collections.synchronizedSet(new LinkedHashSet<>());

        SquadInfo(String name, UUID leader) {
            this.name = name;
            this.leader = leader;
            members.add(leader);
        }

        public String getName() {
            return name;
        }

        public UUID getLeader() {
            return leader;
        }

        public Collection<UUID> getMembers() {
            return members;
        }

        public boolean isLeader(UUID player) {
            return leader.equals(player);
        }

        public boolean isMember(UUID player) {
            return members.contains(player);
        }
    }

    public static class SquadInvitation {
        public final String squadName;

        SquadInvitation(String squadName) {
            this.squadName = squadName;
        }
    }

    /**
     * Guards null, which ConcurrentHashMap.get would reject with an exception.
     */
    public static SquadInfo getSquad(String name) {
        return name == null ? null : SQUADS.get(name);
    }

    /** Creates a squad led by {@code leader}; null when the name is taken or the leader already is in a squad. */
    public static SquadInfo createSquad(String name, UUID leader) {
        if (name == null || name.isBlank() || findSquadOf(leader) != null) return null;
        SquadInfo squad = new SquadInfo(name, leader);
        // putIfAbsent makes the check and the insert one step: of two creators racing for one
        // name, the second gets null.
        return SQUADS.putIfAbsent(name, squad) == null ? squad : null;
    }

    public static boolean invitePlayer(String squadName, UUID inviter, UUID target) {
        SquadInfo squad = getSquad(squadName);
        if (squad == null || !squad.isLeader(inviter) || findSquadOf(target) != null) return false;
        // Replaces any earlier invitation for the target, so only the latest squad can be
        // accepted.
        INVITATIONS.put(target, new SquadInvitation(squadName));
        return true;
    }

    public static SquadInvitation getPendingInvitation(UUID player) {
        return INVITATIONS.get(player);
    }

    public static boolean acceptInvitation(UUID player) {
        // Removed before joining, so the invitation is used up even if joining fails, e.g. after a
        // disband.
        SquadInvitation invitation = INVITATIONS.remove(player);
        return invitation != null && addToSquad(invitation.squadName, player);
    }

    public static void refuseInvitation(UUID player) {
        INVITATIONS.remove(player);
    }

    public static boolean addToSquad(String squadName, UUID player) {
        SquadInfo squad = getSquad(squadName);
        if (squad == null || findSquadOf(player) != null) return false;
        return squad.members.add(player);
    }

    public static boolean removeFromSquad(String squadName, UUID player) {
        SquadInfo squad = getSquad(squadName);
        return squad != null && squad.members.remove(player);
    }

    public static void disbandSquad(String squadName) {
        // Invitations naming the squad remain; accepting one later fails because getSquad returns
        // null.
        if (squadName == null || SQUADS.remove(squadName) == null) return;
    }

    public static boolean areInSameSquad(class_1657 a, class_1657 b) {
        SquadInfo squad = findSquadOf(a.method_5667());
        // False whenever a is in no squad.
        return squad != null && squad.isMember(b.method_5667());
    }

    private static SquadInfo findSquadOf(UUID player) {
        // Linear scan over all squads; the first whose members include the player wins.
        for (SquadInfo squad : SQUADS.values()) {
            if (squad.isMember(player)) return squad;
        }
        return null;
    }
}

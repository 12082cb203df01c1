/*
 * Client-side copy of the loadout: a nine-entry array indexed by slot minus one, holding ability
 * ids or null. replace rebuilds it from the server's slot|id strings and marks it as synchronized.
 * The optimistic methods change single slots locally, and assignOptimistically first checks the
 * catalog and the client's unlock state. clearAll empties the array and resets the flag.
 */
package net.galdelix.data;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public final class NonShifterLoadoutClientData {
    private static final String[] ASSIGNMENTS = new String[NonShifterAbilityLoadoutData.SLOT_COUNT];
    private static volatile boolean synchronizedFromServer;

    private NonShifterLoadoutClientData() {}

    public static void replace(List<String> encodedAssignments) {
        // Emptying the array first means any slot missing from the list ends up null. Entries that
        // fail to decode are skipped, and a later entry for the same slot overwrites an earlier
        // one.
        Arrays.fill(ASSIGNMENTS, null);

        for (String encoded : encodedAssignments) {
            NonShifterAbilityLoadoutData.decodeNetwork(encoded)
                .ifPresent(assignment -> ASSIGNMENTS[assignment.slot() - 1] = assignment.abilityId());
        }
        synchronizedFromServer = true;
    }

    public static Optional<String> get(int slot) {
        if (slot < 1 || slot > ASSIGNMENTS.length) {
            return Optional.empty();
        }
        return Optional.ofNullable(ASSIGNMENTS[slot - 1]);
    }

    public static void assignOptimistically(int slot, String abilityId) {
        if (slot < 1 || slot > ASSIGNMENTS.length
            || NonShifterAbilityCatalog.find(abilityId).isEmpty()
            || !SkillProgressionClientData.hasUnlockedAbility(abilityId)) {
            return;
        }
        ASSIGNMENTS[slot - 1] = abilityId;
    }

    public static void clearOptimistically(int slot) {
        if (slot < 1 || slot > ASSIGNMENTS.length) {
            return;
        }
        ASSIGNMENTS[slot - 1] = null;
    }

    public static boolean isSynchronizedFromServer() {
        return synchronizedFromServer;
    }

    public static void clearAll() {
        Arrays.fill(ASSIGNMENTS, null);
        synchronizedFromServer = false;
    }
}

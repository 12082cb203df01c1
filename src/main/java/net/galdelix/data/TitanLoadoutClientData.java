/*
 * Mirrors loadouts on the client as one slot array per normalized titan type, filled from the
 * strings that encodeNetwork produces. replace rebuilds the whole map and marks it synchronized;
 * the optimistic methods change single slots until the next full list replaces them. clearAll
 * empties the map and resets the flag.
 */
package net.galdelix.data;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.galdelix.util.TitanUtil;

public final class TitanLoadoutClientData {
    /**
     * Index i holds the assignment for slot i + 1. Arrays are created lazily with SLOT_COUNT
     * entries, so a titan with no array has no assignments.
     */
    private static final Map<String, TitanAbilityLoadoutData.Assignment[]> LOADOUTS = new ConcurrentHashMap<>();
    private static volatile boolean synchronizedFromServer;

    private TitanLoadoutClientData() {
    }

    /**
     * Strings that fail to decode are dropped, so the rest of a partly bad list still loads.
     */
    public static void replace(List<String> encodedAssignments) {
        LOADOUTS.clear();
        for (String encoded : encodedAssignments) {
            TitanAbilityLoadoutData.decodeNetwork(encoded).ifPresent(TitanLoadoutClientData::put);
        }
        TitanLoadoutClientData.synchronizedFromServer = true;
    }

    public static Optional<TitanAbilityLoadoutData.Assignment> get(String titanType, int slot) {
        if (slot < 1 || slot > TitanAbilityLoadoutData.SLOT_COUNT) {
            return Optional.empty();
        }
        TitanAbilityLoadoutData.Assignment[] loadout = LOADOUTS.get(TitanUtil.normalizeTitanType(titanType));
        return loadout == null ? Optional.empty() : Optional.ofNullable(loadout[slot - 1]);
    }

    /**
     * No catalog or titan check is done here, unlike decodeNetwork; only put's slot range check
     * applies, and an out-of-range slot is silently ignored.
     */
    public static void assignOptimistically(String targetTitan, int slot, String sourceTitan, String abilityId) {
        TitanLoadoutClientData.put(new TitanAbilityLoadoutData.Assignment(TitanUtil.normalizeTitanType(targetTitan), slot, TitanUtil.normalizeTitanType(sourceTitan), abilityId));
    }

    public static void clearOptimistically(String targetTitan, int slot) {
        TitanAbilityLoadoutData.Assignment[] loadout = LOADOUTS.get(TitanUtil.normalizeTitanType(targetTitan));
        if (loadout != null && slot >= 1 && slot <= TitanAbilityLoadoutData.SLOT_COUNT) {
            loadout[slot - 1] = null;
        }
    }

    public static boolean isSynchronizedFromServer() {
        return synchronizedFromServer;
    }

    public static void clearAll() {
        LOADOUTS.clear();
        TitanLoadoutClientData.synchronizedFromServer = false;
    }

    private static void put(TitanAbilityLoadoutData.Assignment assignment) {
        if (assignment.slot() < 1 || assignment.slot() > TitanAbilityLoadoutData.SLOT_COUNT) {
            return;
        }
        LOADOUTS.computeIfAbsent(TitanUtil.normalizeTitanType(assignment.targetTitan()), ignored -> new TitanAbilityLoadoutData.Assignment[TitanAbilityLoadoutData.SLOT_COUNT])[assignment.slot() - 1] = assignment;
    }
}

/*
 * Keeps an in-memory set of stored titan types for each player UUID and mirrors it with "stored_"
 * plus type tags on the player. The UUID overloads touch only the map. The player overloads also
 * add or remove the matching tag, and adding also sets up a default ability loadout. The player's
 * tags win whenever the two disagree: getStoredTitans(player) rebuilds the map entry from the tags
 * first, and hasStoredTitan(player) reconciles one type. The map and its per-player sets are
 * concurrent, so callers on different threads share them without extra locking.
 */
package net.galdelix.data;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.galdelix.util.TitanUtil;

public final class TitanStorageData {
    public static final String STORED_TAG_PREFIX = "stored_";

    /**
     * A missing key means no stored titans; removeStoredTitan and syncFromPlayer drop a key rather
     * than leave an empty set behind.
     */
    private static final Map<UUID, Set<String>> STORED_TITANS = new ConcurrentHashMap<>();

    private TitanStorageData() {
    }

    /**
     * Returns false both for an unrecognised type and for a type the player already has.
     * computeIfAbsent creates the player's set atomically on first use.
     */
    public static boolean addStoredTitan(UUID playerUuid, String titanType) {
        String normalizedTitanType = TitanUtil.normalizeTitanType(titanType);
        if (!TitanUtil.isKnownTitanPower(normalizedTitanType)) {
            return false;
        }

        Set<String> storedTitans = STORED_TITANS.computeIfAbsent(playerUuid, ignored -> ConcurrentHashMap.newKeySet());
        return storedTitans.add(normalizedTitanType);
    }

    public static boolean addStoredTitan(class_3222 player, String titanType) {
        String normalizedTitanType = TitanUtil.normalizeTitanType(titanType);
        if (!TitanUtil.isKnownTitanPower(normalizedTitanType)) {
            return false;
        }

        // The tag and default loadout are applied even when the map already held the type, so the
        // returned value reflects only whether the map changed.
        boolean added = addStoredTitan(player.method_5667(), normalizedTitanType);
        player.method_5780(STORED_TAG_PREFIX + normalizedTitanType);
        TitanAbilityLoadoutData.initializeDefaultLoadout(player, normalizedTitanType);
        return added;
    }

    /**
     * Unlike adding, this does not check that the type is known; it removes whatever normalised
     * string it is given.
     */
    public static boolean removeStoredTitan(UUID playerUuid, String titanType) {
        String normalizedTitanType = TitanUtil.normalizeTitanType(titanType);
        Set<String> storedTitans = STORED_TITANS.get(playerUuid);
        if (storedTitans == null) {
            return false;
        }

        boolean removed = storedTitans.remove(normalizedTitanType);
        if (storedTitans.isEmpty()) {
            STORED_TITANS.remove(playerUuid);
        }

        return removed;
    }

    public static boolean removeStoredTitan(class_3222 player, String titanType) {
        String normalizedTitanType = TitanUtil.normalizeTitanType(titanType);
        boolean removed = removeStoredTitan(player.method_5667(), normalizedTitanType);
        boolean removedTag = player.method_5738(STORED_TAG_PREFIX + normalizedTitanType);
        // Reports success if either the map entry or the tag existed, so a tag with no map entry
        // still counts as removed.
        return removed || removedTag;
    }

    /**
     * Builds a fresh snapshot in the order of TITAN_POWER_TYPES and drops any type not listed
     * there; for example, stored {b, a} with order [a, b, c] yields [a, b].
     */
    public static Set<String> getStoredTitans(UUID playerUuid) {
        Set<String> storedTitans = STORED_TITANS.get(playerUuid);
        if (storedTitans == null || storedTitans.isEmpty()) {
            return Collections.emptySet();
        }

        // Return the titans in the order of TitanUtil.TITAN_POWER_TYPES.
        Set<String> orderedTitans = new LinkedHashSet<>();
        for (String titanType : TitanUtil.TITAN_POWER_TYPES) {
            if (storedTitans.contains(titanType)) {
                orderedTitans.add(titanType);
            }
        }

        return Collections.unmodifiableSet(orderedTitans);
    }

    public static Set<String> getStoredTitans(class_3222 player) {
        // Resyncs from tags first so the result matches the tags even when the map is stale.
        syncFromPlayer(player);
        return getStoredTitans(player.method_5667());
    }

    /**
     * Reads only the map; use the player overload to honour the tags.
     */
    public static boolean hasStoredTitan(UUID playerUuid, String titanType) {
        Set<String> storedTitans = STORED_TITANS.get(playerUuid);
        return storedTitans != null && storedTitans.contains(TitanUtil.normalizeTitanType(titanType));
    }

    public static boolean hasStoredTitan(class_3222 player, String titanType) {
        String normalizedTitanType = TitanUtil.normalizeTitanType(titanType);
        // The tag decides the answer; the map is then corrected to match, and true is returned
        // even if addStoredTitan rejects the type as unknown.
        if (player.method_5752().contains(STORED_TAG_PREFIX + normalizedTitanType)) {
            addStoredTitan(player.method_5667(), normalizedTitanType);
            return true;
        }
        removeStoredTitan(player.method_5667(), normalizedTitanType);
        return false;
    }

    public static void clearStoredTitans(UUID playerUuid) {
        STORED_TITANS.remove(playerUuid);
    }

    public static void clearStoredTitans(class_3222 player) {
        // Only tags for types in TITAN_POWER_TYPES are removed.
        for (String titanType : TitanUtil.TITAN_POWER_TYPES) {
            player.method_5738(STORED_TAG_PREFIX + titanType);
        }
        clearStoredTitans(player.method_5667());
    }

    /**
     * Replaces the player's whole entry, so map-only types without a backing tag are discarded,
     * and tags for types outside TITAN_POWER_TYPES are ignored.
     */
    public static void syncFromPlayer(class_3222 player) {
        Set<String> syncedStored = ConcurrentHashMap.newKeySet();
        for (String titanType : TitanUtil.TITAN_POWER_TYPES) {
            if (player.method_5752().contains(STORED_TAG_PREFIX + titanType)) {
                syncedStored.add(titanType);
            }
        }

        if (syncedStored.isEmpty()) {
            STORED_TITANS.remove(player.method_5667());
        } else {
            STORED_TITANS.put(player.method_5667(), syncedStored);
        }
    }

    /**
     * Player tags are left untouched; the next sync rebuilds entries from them.
     */
    public static void clearAll() {
        STORED_TITANS.clear();
    }
}

/*
 * Client-side table of per-player bleeding rates, keyed by UUID. Rates are kept in the range just
 * above 0.001 up to 100, and an absent player reads as 0.
 */
package net.galdelix.client.medical;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class MedicalBleedingState {
    /**
     * A plain HashMap with no synchronization, so every call must come from the same thread.
     */
    private static final Map<UUID, Float> RATES = new HashMap<>();

    private MedicalBleedingState() {
    }

    public static void apply(UUID playerUuid, float rate) {
        // Rejects NaN, infinities and rates at or below 0.001 by deleting the entry, so the map
        // only holds meaningful rates. Larger values are capped: apply(u, 250) stores 100, and
        // apply(u, 0.0005f) removes u.
        if (!Float.isFinite(rate) || rate <= 0.001f) {
            RATES.remove(playerUuid);
        } else {
            RATES.put(playerUuid, Math.min(rate, 100f));
        }
    }

    public static float rate(UUID playerUuid) {
        return RATES.getOrDefault(playerUuid, 0f);
    }

    public static void reset() {
        RATES.clear();
    }
}

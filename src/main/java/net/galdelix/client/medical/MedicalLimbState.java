/*
 * Holds a client-side limb mask per player UUID, set by apply, queried per body part by missing
 * through MedicalLimbEffects, and cleared by reset.
 */
package net.galdelix.client.medical;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.galdelix.medical.BodyPart;
import net.galdelix.medical.MedicalLimbEffects;

public final class MedicalLimbState {
    private static final Map<UUID, Integer> MASKS = new HashMap<>();

    private MedicalLimbState() {
    }

    public static void apply(UUID playerUuid, int limbMask) {
        // Zero removes the entry, and missing then reads the same 0 default.
        if (limbMask == 0) {
            MASKS.remove(playerUuid);
        } else {
            MASKS.put(playerUuid, limbMask);
        }
    }

    public static boolean missing(UUID playerUuid, BodyPart part) {
        return MedicalLimbEffects.missing(MASKS.getOrDefault(playerUuid, 0), part);
    }

    public static void reset() {
        MASKS.clear();
    }
}

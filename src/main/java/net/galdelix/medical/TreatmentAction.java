/*
 * The treatments that can be applied, named by lowercase ids such as use_stitching_hooks with
 * translation keys under medical.galdelix.action; byId accepts any case and surrounding
 * whitespace, so " Apply_Bandage " parses to APPLY_BANDAGE, while null or unknown ids give an
 * empty Optional.
 */
package net.galdelix.medical;

import java.util.Locale;
import java.util.Optional;

public enum TreatmentAction {
    WASH_HANDS,
    APPLY_SALINE,
    APPLY_ICE_PACK,
    APPLY_BURN_CREAM,
    APPLY_BANDAGE,
    APPLY_SPLINT,
    USE_STITCHING_HOOKS,
    USE_SURGICAL_DRAIN,
    USE_SCALPEL,
    USE_TONGS,
    CAUTERIZE,
    STABILIZE,
    INSPECT,
    SET_JOINT,
    REST_AND_OBSERVE;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "medical.galdelix.action." + id();
    }

    public static Optional<TreatmentAction> byId(String id) {
        if (id == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(valueOf(id.trim().toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }
}

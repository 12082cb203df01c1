/*
 * Non-injury conditions, each with a lowercase id such as food_poisoning and a key under
 * medical.galdelix.condition; byId trims and upper-cases its input, returning empty for null or
 * anything not matching a constant.
 */
package net.galdelix.medical;

import java.util.Locale;
import java.util.Optional;

public enum MedicalCondition {
    FOOD_POISONING,
    FATIGUE,
    MALNUTRITION;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "medical.galdelix.condition." + id();
    }

    public static Optional<MedicalCondition> byId(String id) {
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

/*
 * Lists the injury kinds, each with a default severity and a flag saying whether it can be
 * repeated. The lowercase id derived from the constant name feeds the translation key and is
 * parsed back by byId, so renaming a constant changes both its id and its key.
 */
package net.galdelix.medical;

import java.util.Locale;
import java.util.Optional;

public enum InjuryType {
    BRUISE(InjurySeverity.MINOR, false),
    DISLOCATION(InjurySeverity.MINOR, false),
    BURN(InjurySeverity.MINOR, true),
    CONCUSSION(InjurySeverity.MODERATE, false),
    BONE_FRACTURE(InjurySeverity.MODERATE, false),
    LACERATION(InjurySeverity.MODERATE, true),
    INTERNAL_BLEEDING(InjurySeverity.LETHAL, true),
    GUNSHOT_WOUND(InjurySeverity.LETHAL, true),
    DISMEMBERMENT(InjurySeverity.LETHAL, false);

    private final InjurySeverity defaultSeverity;
    private final boolean repeatable;

    InjuryType(InjurySeverity defaultSeverity, boolean repeatable) {
        this.defaultSeverity = defaultSeverity;
        this.repeatable = repeatable;
    }

    public InjurySeverity defaultSeverity() {
        return defaultSeverity;
    }

    public boolean repeatable() {
        return repeatable;
    }

    public boolean isFracture() {
        return this == BONE_FRACTURE;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "medical.galdelix.injury." + id();
    }

    /**
     * Trims and upper-cases before lookup, so " Gunshot_Wound " yields GUNSHOT_WOUND. Null or
     * unknown text yields an empty Optional instead of throwing.
     */
    public static Optional<InjuryType> byId(String id) {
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

/*
 * Three rising injury severities with lowercase ids, translation keys and a lenient byId that
 * trims, ignores case and returns empty on null or no match.
 */
package net.galdelix.medical;

import java.util.Locale;
import java.util.Optional;

public enum InjurySeverity {
    MINOR,
    MODERATE,
    LETHAL;

    /**
     * LETHAL stays LETHAL, so repeated calls stop at the top.
     */
    public InjurySeverity worsen() {
        return this == MINOR ? MODERATE : LETHAL;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "medical.galdelix.severity." + id();
    }

    public static Optional<InjurySeverity> byId(String id) {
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

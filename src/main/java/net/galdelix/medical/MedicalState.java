/*
 * Overall medical states, each with a lowercase id used in tags and a translation key built from
 * it.
 */
package net.galdelix.medical;

import java.util.Locale;

public enum MedicalState {
    HEALTHY,
    INJURED,
    UNSTABLE,
    CRITICAL,
    UNCONSCIOUS,
    DEAD;

    public String id() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "medical.galdelix.state." + this.id();
    }
}

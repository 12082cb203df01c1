package net.galdelix.medical;

import java.util.Locale;

/**
 * Category of incoming damage, used to pick which body part a hit lands on.
 */
public enum DamageCause {
    BLUNT,
    FALL,
    FIRE,
    EXPLOSION,
    SHARP,
    GUNSHOT,
    TITAN_GRAB,
    TITAN_CRUSH,
    TITAN_BITE,
    TITAN_STOMP,
    ODM_COLLISION,
    OTHER;

    /**
     * byId reverses this without regard to case or surrounding spaces. A null or unknown id,
     * including that of a renamed constant, gives OTHER.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static DamageCause byId(String id) {
        if (id == null) {
            return OTHER;
        }
        try {
            return DamageCause.valueOf(id.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return OTHER;
        }
    }
}

/*
 * Six body parts with checks for limb (any but HEAD and TORSO) and leg, lowercase ids and
 * translation keys; byId ignores case and surrounding spaces and gives empty for null or unknown
 * text, e.g. " left_arm " yields LEFT_ARM.
 */
package net.galdelix.medical;

import java.util.Locale;
import java.util.Optional;

public enum BodyPart {
    HEAD,
    TORSO,
    LEFT_ARM,
    RIGHT_ARM,
    LEFT_LEG,
    RIGHT_LEG;

    public boolean isLimb() {
        return this != HEAD && this != TORSO;
    }

    public boolean isLeg() {
        return this == LEFT_LEG || this == RIGHT_LEG;
    }

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "medical.galdelix.body_part." + id();
    }

    public static Optional<BodyPart> byId(String id) {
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

/*
 * Weapon modes in a fixed cycle. next wraps BOW back to NONE, and fromId maps any out-of-range
 * number to NONE.
 */
package net.galdelix.data;

import java.util.Locale;

public enum WarhammerWeapon {
    NONE,
    HAMMER,
    SWORD,
    SCYTHE,
    BOW;

    public WarhammerWeapon next() {
        return values()[(this.ordinal() + 1) % values().length];
    }

    public static WarhammerWeapon fromId(int id) {
        return id >= 0 && id < values().length ? values()[id] : NONE;
    }

    public String id() {
        return this.name().toLowerCase(Locale.ROOT);
    }
}

/*
 * Lists six skill branches whose string ids are the lower-cased constant names, e.g. GAS_ODM has
 * id gas_odm.
 */
package net.galdelix.data;

import java.util.Locale;

public enum SkillBranch {
    DURABILITY,
    GAS,
    MOBILITY,
    SWORD_DAMAGE,
    GAS_ODM,
    SHIFTER;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The branch with this id, or null. */
    public static SkillBranch fromId(String id) {
        // A linear scan over the constants; null input matches nothing.
        for (SkillBranch branch : values()) {
            if (branch.id().equals(id)) return branch;
        }
        return null;
    }
}

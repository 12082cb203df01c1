/*
 * Enumerates player families, each tied to one of four rarities. NONE is the first constant and
 * stands for no family; both the fromName fallback and getAllFamilies depend on that.
 */
package net.galdelix.family;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import net.minecraft.class_2561;

public enum FamilyType {
    NONE(Rarity.COMMON),
    SHADIS(Rarity.COMMON),
    FORSTER(Rarity.COMMON),
    GRICE(Rarity.COMMON),
    KIRSTEIN(Rarity.RARE),
    SPRINGER(Rarity.RARE),
    FINGER(Rarity.COMMON),
    BRAUS(Rarity.COMMON),
    ARLERT(Rarity.COMMON),
    HOOVER(Rarity.RARE),
    GALLIARD(Rarity.RARE),
    LEONHART(Rarity.EPIC),
    ZOE(Rarity.COMMON),
    ZACHARIUS(Rarity.RARE),
    BRAUN(Rarity.EPIC),
    SMITH(Rarity.EPIC),
    TYBUR(Rarity.EPIC),
    YEAGER(Rarity.LEGENDARY),
    ACKERMAN(Rarity.LEGENDARY),
    AZUMABITO(Rarity.EPIC),
    HELOS(Rarity.EPIC),
    KRUGER(Rarity.RARE),
    FRITZ(Rarity.LEGENDARY),
    KIESER(Rarity.RARE),
    CALVI(Rarity.COMMON),
    YELENA(Rarity.RARE),
    FOSTER(Rarity.COMMON),
    ONYANKOPON(Rarity.COMMON);

    public enum Rarity {
        /**
         * Each display name starts with a § formatting code, and each colour is a 0xRRGGBB value.
         */
        COMMON("§7Common", 0xAAAAAA),
        RARE("§9Rare", 0x5555FF),
        EPIC("§5Epic", 0xAA00AA),
        LEGENDARY("§6Legendary", 0xFFAA00);

        private final String displayName;
        private final int color;

        Rarity(String displayName, int color) {
            this.displayName = displayName;
            this.color = color;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getColor() {
            return color;
        }
    }

    private final Rarity rarity;

    FamilyType(Rarity rarity) {
        this.rarity = rarity;
    }

    public Rarity getRarity() {
        return rarity;
    }

    public String getName() {
        String lower = name().toLowerCase(Locale.ROOT);
        // Capitalises only the first letter of the lower-cased name: ACKERMAN becomes Ackerman,
        // ONYANKOPON becomes Onyankopon.
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    public class_2561 getTranslatedDisplayName() {
        // The key is built from the lower-cased name, e.g. family.galdelix.yeager.
        return class_2561.method_43471("family.galdelix." + name().toLowerCase(Locale.ROOT));
    }

    public static FamilyType fromName(String name) {
        for (FamilyType family : values()) {
            // Matches the constant name without regard to case; unknown or null input yields NONE
            // rather than null.
            if (family.name().equalsIgnoreCase(name)) return family;
        }
        return NONE;
    }

    /** The families a player can roll: every family but NONE. */
    public static Collection<FamilyType> getAllFamilies() {
        // subList(1, …) drops index 0, which is NONE only as long as NONE stays the first
        // constant; the result is a view over the values() array.
        List<FamilyType> families = Arrays.asList(values());
        return families.subList(1, families.size());
    }
}

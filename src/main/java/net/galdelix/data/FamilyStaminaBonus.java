/*
 * Reads the stamina bonus from the config attributes for a family. hasStaminaBonus counts any
 * nonzero value as a bonus, including a negative one.
 */
package net.galdelix.data;

import net.galdelix.GaldeLixConfig;
import net.galdelix.family.FamilyType;

public class FamilyStaminaBonus {
    public static float getStaminaBonus(FamilyType family) {
        return GaldeLixConfig.getFamilyAttributes(family).staminaBonus;
    }

    public static boolean hasStaminaBonus(FamilyType family) {
        return getStaminaBonus(family) != 0.0f;
    }
}

/*
 * Holds a per-player ODM speed multiplier that is kept between 0.1 and 5.0, saved and restored
 * under one tag key. A static map holds client-side instances keyed by player UUID. The family
 * bonus is read from the config's family attributes, and calculateOdmMultiplier adds it to a base
 * of 1.0 for the player's current family.
 */
package net.galdelix.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.galdelix.GaldeLixConfig;
import net.galdelix.family.FamilyType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FamilyODMData {

    private static final Logger LOGGER = LoggerFactory.getLogger("galdelix-odm");

    private static final float MIN_VALID_MULTIPLIER = 0.1f;

    private static final float MAX_VALID_MULTIPLIER = 5.0f;

    private float odmSpeedMultiplier = 1.0f;

    public float getOdmSpeedMultiplier() {
        return odmSpeedMultiplier;
    }

    /**
     * NaN or infinite input resets the value to 1.0. Finite values outside the range are clamped
     * with a warning, so 7.5 becomes 5.0 and 0.02 becomes 0.1.
     */
    public void setOdmSpeedMultiplier(float multiplier) {

        if (Float.isNaN(multiplier) || Float.isInfinite(multiplier)) {
            LOGGER.warn("Attempted to set invalid ODM multiplier (NaN/Infinity), using 1.0");
            this.odmSpeedMultiplier = 1.0f;
            return;
        }

        if (multiplier < MIN_VALID_MULTIPLIER || multiplier > MAX_VALID_MULTIPLIER) {
            LOGGER.warn("ODM multiplier {} out of range [{}-{}], clamping", 
                multiplier, MIN_VALID_MULTIPLIER, MAX_VALID_MULTIPLIER);
            multiplier = Math.max(MIN_VALID_MULTIPLIER, Math.min(multiplier, MAX_VALID_MULTIPLIER));
        }

        this.odmSpeedMultiplier = multiplier;
    }

    public static float getOdmBonusForFamily(FamilyType family) {
        return GaldeLixConfig.getFamilyAttributes(family).odmSpeedBonus;
    }

    public static boolean hasOdmBonus(FamilyType family) {
        return getOdmBonusForFamily(family) != 0.0f;
    }

    public class_2487 serializeNBT() {
        class_2487 tag = new class_2487();
        tag.method_10548("odmSpeedMultiplier", odmSpeedMultiplier);
        return tag;
    }

    /**
     * A missing key leaves the current value unchanged. A stored value goes through the setter, so
     * an out-of-range saved value is clamped when it is loaded.
     */
    public void deserializeNBT(class_2487 tag) {
        if (tag.method_10545("odmSpeedMultiplier")) {
            float value = tag.method_10583("odmSpeedMultiplier");
            setOdmSpeedMultiplier(value);
        }
    }

    /**
     * Entries stay until clearClientData is called for that UUID, and getClientData creates one on
     * the first lookup.
     */
    private static final Map<UUID, FamilyODMData> CLIENT_DATA = 
        new HashMap<>();

    public static FamilyODMData getClientData(UUID playerId) {
        return CLIENT_DATA.computeIfAbsent(playerId, k -> new FamilyODMData());
    }

    public static void clearClientData(UUID playerId) {
        CLIENT_DATA.remove(playerId);
    }

    public static void updateClientData(UUID playerId, float multiplier) {
        FamilyODMData data = getClientData(playerId);
        data.setOdmSpeedMultiplier(multiplier); 
    }

    /**
     * Example: a family bonus of 0.25 gives 1.25. The result is neither clamped nor stored in any
     * instance here.
     */
    public static float calculateOdmMultiplier(class_1657 player) {
        PlayerFamilyData familyData = PlayerFamilyData.get(player);
        FamilyType family = familyData.getFamily();

        float bonus = getOdmBonusForFamily(family);

        return 1.0f + bonus;
    }
}

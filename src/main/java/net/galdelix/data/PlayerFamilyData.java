/*
 * Holds a player's family, which defaults to NONE, and an optional custom height in which -1 means
 * unset and any positive value counts as set. get reaches the instance by casting the player to
 * FamilyDataHolder, so the cast fails for a player class that does not implement it. Saving stores
 * the family by its enum name and the height as a float.
 */
package net.galdelix.data;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.galdelix.family.FamilyType;

public class PlayerFamilyData {

    private FamilyType family;

    private float customHeight;

    public PlayerFamilyData() {
        this.family = FamilyType.NONE;
        this.customHeight = -1.0f;
    }

    public FamilyType getFamily() {
        return family;
    }

    public void setFamily(FamilyType family) {
        this.family = family;
    }

    public float getCustomHeight() {
        return customHeight;
    }

    public void setCustomHeight(float height) {
        this.customHeight = height;
    }

    public boolean hasCustomHeight() {
        return customHeight > 0;
    }

    public void clearCustomHeight() {
        this.customHeight = -1.0f;
    }

    public class_2487 serializeNBT(class_7225.class_7874 provider) {
        class_2487 tag = new class_2487();
        tag.method_10582("family", family.name());
        tag.method_10548("customHeight", customHeight);
        return tag;
    }

    /**
     * Missing keys keep the current values. An unrecognized family name falls back to NONE, so
     * renaming a constant resets players saved under the old name. A loaded height of 0 counts as
     * unset.
     */
    public void deserializeNBT(class_7225.class_7874 provider, class_2487 tag) {
        if (tag.method_10545("family")) {
            try {
                this.family = FamilyType.valueOf(tag.method_10558("family"));
            } catch (IllegalArgumentException e) {
                this.family = FamilyType.NONE;
            }
        }
        if (tag.method_10545("customHeight")) {
            this.customHeight = tag.method_10583("customHeight");
        }
    }

    public static PlayerFamilyData get(class_1657 player) {
        return ((FamilyDataHolder) player).galdelix$getFamilyData();
    }

    public void sync(class_3222 player) {

    }

    public interface FamilyDataHolder {
        PlayerFamilyData galdelix$getFamilyData();
        void galdelix$setFamilyData(PlayerFamilyData data);
    }
}

/*
 * Reaches a player's MedicalProfile by casting the player to Holder; a player that does not
 * implement Holder throws ClassCastException.
 */
package net.galdelix.medical;

import net.minecraft.class_1657;

public final class PlayerMedicalData {
    private PlayerMedicalData() {
    }

    public static MedicalProfile get(class_1657 player) {
        return ((Holder) player).galdelix$getMedicalProfile();
    }

    public interface Holder {
        MedicalProfile galdelix$getMedicalProfile();
    }
}

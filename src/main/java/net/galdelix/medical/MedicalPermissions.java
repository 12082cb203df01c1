/*
 * Decides whether a player may treat patients: living non-spectators carrying the medic command
 * tag, or, when the config allows it, holders of permission level 2.
 */
package net.galdelix.medical;

import net.minecraft.class_3222;
import net.galdelix.GaldeLixConfig;

public final class MedicalPermissions {
    public static final String MEDIC_TAG = "galdelix.medic";

    private MedicalPermissions() {
    }

    public static boolean canTreat(class_3222 player) {
        if (player == null || !player.method_5805() || player.method_7325()) {
            return false;
        }
        return player.method_5752().contains(MEDIC_TAG)
            || (GaldeLixConfig.server.medical.operatorsCanTreat && player.method_5687(2));
    }
}

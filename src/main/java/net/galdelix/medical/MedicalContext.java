/*
 * Decides whether a patient is close enough to a bed or medical bed for full treatment, using the
 * server's configured range.
 */
package net.galdelix.medical;

import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.galdelix.GaldeLixConfig;
import net.galdelix.GaldeLixMod;

public final class MedicalContext {
    private MedicalContext() {
    }

    public static boolean allowsFullTreatment(class_1657 patient) {
        double range = GaldeLixConfig.server.medical.fullTreatmentLocationRange;
        // Searches from one block below to one above; a range of 2.5 scans a 7 by 3 by 7 box and
        // skips positions beyond squared distance 7.25.
        int horizontal = Math.max(1, (int) Math.ceil(range));
        class_2338 center = patient.method_24515();
        for (class_2338 cursor : class_2338.method_10097(center.method_10069(-horizontal, -1, -horizontal), center.method_10069(horizontal, 1, horizontal))) {
            if (cursor.method_10262(center) > (range * range) + 1.0) {
                continue;
            }
            class_2680 state = patient.method_37908().method_8320(cursor);
            if (state.method_26164(class_3481.field_16443) || state.method_27852(GaldeLixMod.MEDICAL_BED)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Builds tags that describe a player's medical state. The patient view carries totals, summary
 * flags and pain for each region. A fixed all-healthy version carries the same keys. The medic
 * view shows detail for a region only if the session has marked it examined. Profiles are read
 * through PlayerMedicalData and never changed here.
 */
package net.galdelix.medical;

import java.util.Map;

import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class MedicalSnapshots {
    private MedicalSnapshots() {
    }

    public static class_2487 patient(class_3222 player) {
        MedicalProfile profile = PlayerMedicalData.get(player);
        class_2487 root = new class_2487();
        root.method_10569("revision", profile.revision());
        root.method_10548("bloodLevel", profile.bloodLevel());
        root.method_10548("stability", profile.medicalStability());
        root.method_10582("state", profile.state().id());
        root.method_10548("externalBleeding", profile.totalExternalBleedingRate());
        root.method_10548("internalBleeding", profile.totalInternalBleedingRate());
        // Concussion counts only an untreated concussion on the head. Nausea is the presence of
        // food poisoning. Weak means blood below 75 or a fatigue or malnutrition condition.
        boolean concussion = profile.body(BodyPart.HEAD).injuries().stream()
                .anyMatch(injury -> !injury.treated() && injury.type() == InjuryType.CONCUSSION);
        root.method_10556("concussion", concussion);
        root.method_10556("nausea", profile.conditions().containsKey(MedicalCondition.FOOD_POISONING));
        root.method_10556("weak", profile.bloodLevel() < 75.0F
                || profile.conditions().containsKey(MedicalCondition.FATIGUE)
                || profile.conditions().containsKey(MedicalCondition.MALNUTRITION));
        net.minecraft.class_2499 regions = new net.minecraft.class_2499();
        // The player counts as moving when method_37268 of method_18798 exceeds 0.0025, and that
        // flag picks which pain figure each region reports.
        boolean moving = player.method_18798().method_37268() > 0.0025;
        for (BodyPart part : BodyPart.values()) {
            class_2487 region = new class_2487();
            region.method_10582("bodyPart", part.id());
            region.method_10548("pain", profile.body(part).pain(moving));
            regions.add(region);
        }
        root.method_10566("body", regions);
        return root;
    }

    /**
     * Writes the same keys as patient with healthy constants, so a reader finds every key in
     * either tag; new fields need adding to both.
     */
    public static class_2487 disabledPatient() {
        class_2487 root = new class_2487();
        root.method_10569("revision", 0);
        root.method_10548("bloodLevel", 100.0F);
        root.method_10548("stability", 100.0F);
        root.method_10582("state", MedicalState.HEALTHY.id());
        root.method_10548("externalBleeding", 0.0F);
        root.method_10548("internalBleeding", 0.0F);
        root.method_10556("concussion", false);
        root.method_10556("nausea", false);
        root.method_10556("weak", false);
        net.minecraft.class_2499 regions = new net.minecraft.class_2499();
        for (BodyPart part : BodyPart.values()) {
            class_2487 region = new class_2487();
            region.method_10582("bodyPart", part.id());
            region.method_10548("pain", 0.0F);
            regions.add(region);
        }
        root.method_10566("body", regions);
        return root;
    }

    /**
     * Header fields identify the session and the patient. fullTreatmentLocation reports
     * MedicalContext.allowsFullTreatment for the patient.
     */
    public static class_2487 medic(MedicalSession session, class_3222 patient) {
        MedicalProfile profile = PlayerMedicalData.get(patient);
        class_2487 root = new class_2487();
        root.method_25927("sessionId", session.id());
        root.method_25927("patientUuid", patient.method_5667());
        root.method_10582("patientName", patient.method_7334().getName());
        root.method_10569("revision", profile.revision());
        root.method_10548("bloodLevel", profile.bloodLevel());
        root.method_10548("stability", profile.medicalStability());
        root.method_10582("state", profile.state().id());
        root.method_10548("externalBleeding", profile.totalExternalBleedingRate());
        root.method_10548("internalBleeding", profile.totalInternalBleedingRate());
        root.method_10556("fullTreatmentLocation", MedicalContext.allowsFullTreatment(patient));
        net.minecraft.class_2499 regions = new net.minecraft.class_2499();
        boolean moving = patient.method_18798().method_37268() > 0.0025;
        for (BodyPart part : BodyPart.values()) {
            MedicalBodyState bodyState = profile.body(part);
            class_2487 region = new class_2487();
            region.method_10582("bodyPart", part.id());
            // Every region carries pain and the examined flag; fracture, missing and injury
            // details are added only for examined regions, so an unexamined region has no injuries
            // key.
            region.method_10556("examined", session.isExamined(part));
            region.method_10548("pain", bodyState.pain(moving));
            if (session.isExamined(part)) {
                region.method_10556("fractured", bodyState.fractured());
                region.method_10556("missing", bodyState.missing());
                net.minecraft.class_2499 injuries = new net.minecraft.class_2499();
                for (InjuryInstance injury : bodyState.injuries()) {
                    // Fully recovered injuries are hidden, except dismemberment
                    if (!(injury.treated() && !(injury.recoveryProgress() < 1.0F) && injury.type() != InjuryType.DISMEMBERMENT)) {
                        injuries.add(injury(injury));
                    }
                }
                region.method_10566("injuries", injuries);
            }
            regions.add(region);
        }
        root.method_10566("body", regions);
        net.minecraft.class_2499 conditions = new net.minecraft.class_2499();
        // Unlike saved data, these condition entries hold only type and strength, with no expiry.
        for (Map.Entry<MedicalCondition, Float> entry : profile.conditions().entrySet()) {
            class_2487 condition = new class_2487();
            condition.method_10582("type", entry.getKey().id());
            condition.method_10548("strength", entry.getValue());
            conditions.add(condition);
        }
        root.method_10566("conditions", conditions);
        return root;
    }

    /**
     * treatmentStepCount is the length of the injury's procedure, so a treatmentStep equal to it
     * means every step is done.
     */
    private static class_2487 injury(InjuryInstance injury) {
        class_2487 tag = new class_2487();
        tag.method_25927("id", injury.id());
        tag.method_10582("type", injury.type().id());
        tag.method_10582("severity", injury.severity().id());
        tag.method_10582("cause", injury.cause().id());
        tag.method_10548("pain", injury.pain());
        tag.method_10548("externalBleeding", injury.externalBleedingRate());
        tag.method_10548("internalBleeding", injury.internalBleedingRate());
        tag.method_10556("stabilized", injury.stabilized());
        tag.method_10556("treated", injury.treated());
        tag.method_10556("critical", injury.critical());
        tag.method_10556("lodgedBullet", injury.lodgedBullet());
        tag.method_10569("treatmentStep", injury.treatmentStep());
        tag.method_10569("treatmentStepCount", TreatmentProcedures.procedure(injury).size());
        tag.method_10544("nextTreatmentAllowed", injury.nextTreatmentAllowedEpochMs());
        // next is null once all steps are done or the procedure is empty; then neither nextAction
        // nor requiredItem is written.
        TreatmentAction next = TreatmentProcedures.nextAction(injury);
        if (next != null) {
            tag.method_10582("nextAction", next.id());
            // Written only for actions that need an item, as the string form of what
            // class_7923.field_41178.method_10221 returns for it.
            if (MedicalItems.requiredItem(next) != null) {
                tag.method_10582("requiredItem", class_7923.field_41178.method_10221(MedicalItems.requiredItem(next)).toString());
            }
        }
        return tag;
    }
}

/*
 * Holds the client's latest copy of two server-sent medical views: the local patient's own
 * condition, and optionally the view a medic has of a patient. applyPatient and applyMedic parse
 * an NBT compound into immutable records and replace the stored value. applyPatient also restarts
 * the notification timer when the condition changes noticeably. reset restores a healthy patient,
 * no medic view and a zero timestamp. All of this lives in plain static fields with no
 * synchronization.
 */
package net.galdelix.client.medical;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.galdelix.medical.BodyPart;
import net.galdelix.medical.MedicalState;

public final class MedicalClientState {
    private static PatientView patient = PatientView.healthy();
    private static MedicView medic;
    /**
     * Wall-clock millis of the last noticeable patient change; it is 0 after reset, until such a
     * change occurs.
     */
    private static long notificationStartedAtMs;

    private MedicalClientState() {
    }

    public static PatientView patient() {
        return patient;
    }

    public static MedicView medic() {
        // Null until the first applyMedic call and again after reset, so callers must handle the
        // absent view.
        return medic;
    }

    public static long notificationStartedAtMs() {
        return notificationStartedAtMs;
    }

    public static void applyPatient(class_2487 tag) {
        PatientView next = parsePatient(tag);
        // The timer restarts only on a new state, a new worst-pain part, or an external bleeding
        // change larger than 0.05. For example, a move from 0.30 to 0.34 keeps the old timestamp,
        // while a move to 0.36 restarts it.
        if (next.state() != patient.state() || next.highestPainPart() != patient.highestPainPart()
                || Math.abs(next.externalBleeding() - patient.externalBleeding()) > 0.05f) {
            notificationStartedAtMs = System.currentTimeMillis();
        }
        patient = next;
    }

    public static void applyMedic(class_2487 tag) {
        medic = parseMedic(tag);
    }

    public static void reset() {
        patient = PatientView.healthy();
        medic = null;
        notificationStartedAtMs = 0L;
    }

    /**
     * List type 10 is the NBT compound type, so only compound entries of "body" are read. Every
     * part starts at pain 0, so parts absent from the tag still appear in the map.
     */
    private static PatientView parsePatient(class_2487 tag) {
        EnumMap<BodyPart, Float> pain = new EnumMap<>(BodyPart.class);
        for (BodyPart part : BodyPart.values()) pain.put(part, 0f);
        class_2499 body = tag.method_10554("body", 10);
        for (int i = 0; i < body.size(); i++) {
            class_2487 region = body.method_10602(i);
            // Entries with an unknown bodyPart id are skipped, and a later entry for the same part
            // overwrites an earlier one.
            BodyPart.byId(region.method_10558("bodyPart"))
                    .ifPresent(part -> pain.put(part, region.method_10583("pain")));
        }
        return new PatientView(
                tag.method_10550("revision"), tag.method_10583("bloodLevel"), tag.method_10583("stability"),
                parseState(tag.method_10558("state")), tag.method_10583("externalBleeding"), tag.method_10583("internalBleeding"),
                tag.method_10577("nausea"), tag.method_10577("concussion"), tag.method_10577("weak"),
                Collections.unmodifiableMap(pain)
        );
    }

    private static MedicView parseMedic(class_2487 tag) {
        EnumMap<BodyPart, RegionView> regions = new EnumMap<>(BodyPart.class);
        // Builds a RegionView per listed body part, including its injuries in tag order. Unknown
        // part ids are skipped as in parsePatient.
        class_2499 body = tag.method_10554("body", 10);
        for (int i = 0; i < body.size(); i++) {
            class_2487 regionTag = body.method_10602(i);
            BodyPart.byId(regionTag.method_10558("bodyPart")).ifPresent(part -> {
                List<InjuryView> injuries = new ArrayList<>();
                class_2499 injuryTags = regionTag.method_10554("injuries", 10);
                for (int injuryIndex = 0; injuryIndex < injuryTags.size(); injuryIndex++) {
                    class_2487 injury = injuryTags.method_10602(injuryIndex);
                    // An injury without an id gets new UUID(0L, 0L), so InjuryView.id is never
                    // null.
                    injuries.add(new InjuryView(
                            injury.method_25928("id") ? injury.method_25926("id") : new UUID(0L, 0L),
                            injury.method_10558("type"), injury.method_10558("severity"), injury.method_10558("cause"),
                            injury.method_10583("pain"), injury.method_10583("externalBleeding"), injury.method_10583("internalBleeding"),
                            injury.method_10577("stabilized"), injury.method_10577("treated"), injury.method_10577("critical"),
                            injury.method_10577("lodgedBullet"), injury.method_10550("treatmentStep"),
                            injury.method_10550("treatmentStepCount"), injury.method_10537("nextTreatmentAllowed"),
                            injury.method_10558("nextAction"), injury.method_10558("requiredItem")
                    ));
                }
                regions.put(part, new RegionView(
                        regionTag.method_10577("examined"), regionTag.method_10583("pain"), regionTag.method_10577("fractured"),
                        regionTag.method_10577("missing"), List.copyOf(injuries)
                ));
            });
        }
        // Fills every part the tag did not mention with an unexamined, painless, intact region, so
        // regions always holds all BodyPart values.
        for (BodyPart part : BodyPart.values()) regions.putIfAbsent(part, new RegionView(false, 0f, false, false, List.of()));
        List<ConditionView> conditions = new ArrayList<>();
        class_2499 conditionTags = tag.method_10554("conditions", 10);
        for (int i = 0; i < conditionTags.size(); i++) {
            class_2487 condition = conditionTags.method_10602(i);
            conditions.add(new ConditionView(condition.method_10558("type"), condition.method_10583("strength")));
        }
        // Both UUIDs fall back to new UUID(0L, 0L) when absent. The region map and the condition
        // list are wrapped or copied, so the stored view cannot be changed through them.
        return new MedicView(
                tag.method_25928("sessionId") ? tag.method_25926("sessionId") : new UUID(0L, 0L),
                tag.method_25928("patientUuid") ? tag.method_25926("patientUuid") : new UUID(0L, 0L),
                tag.method_10558("patientName"), tag.method_10550("revision"),
                tag.method_10583("bloodLevel"), tag.method_10583("stability"), parseState(tag.method_10558("state")),
                tag.method_10583("externalBleeding"), tag.method_10583("internalBleeding"),
                tag.method_10577("fullTreatmentLocation"), Collections.unmodifiableMap(regions), List.copyOf(conditions)
        );
    }

    /**
     * Matching ignores case, so "healthy" becomes HEALTHY; any id that names no constant also
     * becomes HEALTHY instead of throwing.
     */
    private static MedicalState parseState(String id) {
        try { return MedicalState.valueOf(id.toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException ignored) { return MedicalState.HEALTHY; }
    }

    public record PatientView(int revision, float bloodLevel, float stability, MedicalState state, float externalBleeding,
                              float internalBleeding, boolean nausea, boolean concussion, boolean weak, Map<BodyPart, Float> pain) {
        /**
         * Starting value for the patient, with full blood and stability, no symptoms and zero pain
         * on every part.
         */
        static PatientView healthy() {
            EnumMap<BodyPart, Float> pain = new EnumMap<>(BodyPart.class);
            for (BodyPart part : BodyPart.values()) pain.put(part, 0f);
            return new PatientView(0, 100f, 100f, MedicalState.HEALTHY, 0f, 0f, false, false, false, Collections.unmodifiableMap(pain));
        }

        /**
         * Iterates in enum declaration order and replaces the result only on strictly greater
         * pain, so ties go to the earlier part. If every pain is 0, the first enum constant wins,
         * because 0 > -1; TORSO is returned only when the map is empty.
         */
        public BodyPart highestPainPart() {
            BodyPart result = BodyPart.TORSO;
            float highest = -1f;
            for (var entry : pain.entrySet()) if (entry.getValue() > highest) { highest = entry.getValue(); result = entry.getKey(); }
            return result;
        }

        /**
         * Reads the value at highestPainPart, which returns 0 if that part has no entry.
         */
        public float highestPain() {
            return pain.getOrDefault(highestPainPart(), 0f);
        }
    }

    public record MedicView(UUID sessionId, UUID patientUuid, String patientName, int revision, float bloodLevel, float stability,
                            MedicalState state, float externalBleeding, float internalBleeding,
                            boolean fullTreatmentLocation, Map<BodyPart, RegionView> regions,
                            List<ConditionView> conditions) { }
    public record RegionView(boolean examined, float pain, boolean fractured, boolean missing, List<InjuryView> injuries) { }
    public record ConditionView(String type, float strength) { }
    public record InjuryView(UUID id, String type, String severity, String cause, float pain,
                             float externalBleeding, float internalBleeding, boolean stabilized, boolean treated,
                             boolean critical, boolean lodgedBullet, int treatmentStep, int treatmentStepCount,
                             long nextTreatmentAllowedEpochMs, String nextAction, String requiredItem) { }
}

/*
 * Maps each injury type to the ordered list of actions that treat it. An injury's treatmentStep
 * indexes that list, and nextAction returns the action at that index. A gunshot wound's list
 * depends on whether a bullet is lodged. A type with no entry gets an empty list, so it has no
 * actions.
 */
package net.galdelix.medical;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class TreatmentProcedures {
    /**
     * Filled once in the static block and not changed afterwards; each List.of list is immutable.
     */
    private static final Map<InjuryType, List<TreatmentAction>> PROCEDURES = new EnumMap<>(InjuryType.class);

    static {
        PROCEDURES.put(InjuryType.BRUISE, List.of(
                TreatmentAction.WASH_HANDS,
                TreatmentAction.APPLY_SALINE,
                TreatmentAction.APPLY_ICE_PACK
        ));

        // WASH_HANDS appears twice; steps are matched by position, so each occurrence is a
        // separate step.
        PROCEDURES.put(InjuryType.DISLOCATION, List.of(
                TreatmentAction.WASH_HANDS,
                TreatmentAction.APPLY_SALINE,
                TreatmentAction.INSPECT,
                TreatmentAction.SET_JOINT,
                TreatmentAction.WASH_HANDS,
                TreatmentAction.APPLY_ICE_PACK
        ));

        PROCEDURES.put(InjuryType.BURN, List.of(
                TreatmentAction.WASH_HANDS,
                TreatmentAction.APPLY_BURN_CREAM,
                TreatmentAction.APPLY_BANDAGE
        ));

        PROCEDURES.put(InjuryType.CONCUSSION, List.of(
                TreatmentAction.INSPECT,
                TreatmentAction.REST_AND_OBSERVE
        ));

        PROCEDURES.put(InjuryType.BONE_FRACTURE, List.of(
                TreatmentAction.WASH_HANDS,
                TreatmentAction.APPLY_SALINE,
                TreatmentAction.APPLY_SPLINT,
                TreatmentAction.APPLY_BANDAGE
        ));

        PROCEDURES.put(InjuryType.LACERATION, List.of(
                TreatmentAction.WASH_HANDS,
                TreatmentAction.APPLY_SALINE,
                TreatmentAction.USE_STITCHING_HOOKS,
                TreatmentAction.APPLY_BANDAGE
        ));

        PROCEDURES.put(InjuryType.INTERNAL_BLEEDING, List.of(
                TreatmentAction.WASH_HANDS,
                TreatmentAction.APPLY_SALINE,
                TreatmentAction.USE_SURGICAL_DRAIN,
                TreatmentAction.WASH_HANDS,
                TreatmentAction.CAUTERIZE,
                TreatmentAction.APPLY_BANDAGE
        ));

        PROCEDURES.put(InjuryType.DISMEMBERMENT, List.of(
                TreatmentAction.WASH_HANDS,
                TreatmentAction.APPLY_SALINE,
                TreatmentAction.CAUTERIZE,
                TreatmentAction.USE_STITCHING_HOOKS,
                TreatmentAction.APPLY_BANDAGE
        ));
    }

    private TreatmentProcedures() {
    }

    /**
     * The gunshot list depends on lodgedBullet, so the same step index can name a different
     * action: step 2 is USE_SCALPEL with a lodged bullet and USE_STITCHING_HOOKS without one.
     */
    public static List<TreatmentAction> procedure(InjuryInstance injury) {
        if (injury.type() == InjuryType.GUNSHOT_WOUND) {
            return injury.lodgedBullet()
                    ? List.of(
                    TreatmentAction.WASH_HANDS,
                    TreatmentAction.APPLY_SALINE,
                    TreatmentAction.USE_SCALPEL,
                    TreatmentAction.USE_TONGS,
                    TreatmentAction.APPLY_BANDAGE
            )
                    : List.of(
                    TreatmentAction.WASH_HANDS,
                    TreatmentAction.APPLY_SALINE,
                    TreatmentAction.USE_STITCHING_HOOKS,
                    TreatmentAction.APPLY_BANDAGE
            );
        }
        return PROCEDURES.getOrDefault(injury.type(), List.of());
    }

    /**
     * Returns null once treatmentStep reaches the list size; an unlisted type's empty list makes
     * that true at step 0.
     */
    public static TreatmentAction nextAction(InjuryInstance injury) {
        List<TreatmentAction> procedure = procedure(injury);
        return injury.treatmentStep() >= procedure.size() ? null : procedure.get(injury.treatmentStep());
    }

    /**
     * Every severity other than MINOR counts as needing full treatment.
     */
    public static boolean requiresFullTreatment(InjuryInstance injury) {
        return injury.severity() != InjurySeverity.MINOR;
    }
}

/*
 * Maps treatment actions to the item a medic must hold, finds that item in either hand, and
 * consumes or swaps it after use. findRequiredSupply and useSupply pair up: the HeldSupply
 * returned by the first is what the second shrinks, and an action with no mapped item yields an
 * empty supply that useSupply leaves alone.
 */
package net.galdelix.medical;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1268;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.galdelix.GaldeLixMod;

public final class MedicalItems {
    private static final Map<TreatmentAction, class_1792> REQUIRED_ITEMS = new EnumMap<>(TreatmentAction.class);

    static {
        REQUIRED_ITEMS.put(TreatmentAction.APPLY_SALINE, GaldeLixMod.SALINE_SOLUTION);
        REQUIRED_ITEMS.put(TreatmentAction.APPLY_ICE_PACK, GaldeLixMod.ICE_PACK);
        REQUIRED_ITEMS.put(TreatmentAction.APPLY_BURN_CREAM, GaldeLixMod.BURN_CREAM);
        REQUIRED_ITEMS.put(TreatmentAction.APPLY_BANDAGE, GaldeLixMod.BANDAGE);
        REQUIRED_ITEMS.put(TreatmentAction.APPLY_SPLINT, GaldeLixMod.SPLINT);
        REQUIRED_ITEMS.put(TreatmentAction.USE_STITCHING_HOOKS, GaldeLixMod.STITCHING_HOOKS);
        REQUIRED_ITEMS.put(TreatmentAction.USE_SURGICAL_DRAIN, GaldeLixMod.SURGICAL_DRAIN);
        REQUIRED_ITEMS.put(TreatmentAction.USE_SCALPEL, GaldeLixMod.SCALPEL);
        REQUIRED_ITEMS.put(TreatmentAction.USE_TONGS, GaldeLixMod.MEDICAL_TONGS);
        REQUIRED_ITEMS.put(TreatmentAction.CAUTERIZE, GaldeLixMod.CAUTERIZING_METAL_HOT);
        // STABILIZE shares the bandage item, so it also consumes a bandage and returns a bloody
        // one.
        REQUIRED_ITEMS.put(TreatmentAction.STABILIZE, GaldeLixMod.BANDAGE);
    }

    private MedicalItems() {
    }

    public static boolean isMedicalKit(class_1799 stack) {
        return stack.method_31574(GaldeLixMod.MEDICAL_KIT) || stack.method_31574(GaldeLixMod.FIELD_MEDIC_BAG);
    }

    public static class_1792 requiredItem(TreatmentAction action) {
        return REQUIRED_ITEMS.get(action);
    }

    public static HeldSupply findRequiredSupply(class_3222 medic, TreatmentAction action) {
        class_1792 required = requiredItem(action);
        // An empty main-hand stack means that nothing is needed, as distinct from null, which
        // means the required item is in neither hand.
        if (required == null) {
            return new HeldSupply(class_1268.field_5808, class_1799.field_8037);
        }
        // The main hand is checked first, so when both hands hold the item the main-hand stack is
        // used.
        if (medic.method_6047().method_31574(required)) {
            return new HeldSupply(class_1268.field_5808, medic.method_6047());
        }
        if (medic.method_6079().method_31574(required)) {
            return new HeldSupply(class_1268.field_5810, medic.method_6079());
        }
        return null;
    }

    public static void useSupply(class_3222 medic, TreatmentAction action, HeldSupply supply) {
        // Nothing is consumed when medic.method_7337() is true. Scalpel, tongs, stitching hooks
        // and surgical drain match neither branch below, so they are never used up.
        if (supply == null || supply.stack().method_7960() || medic.method_7337()) {
            return;
        }
        if (action == TreatmentAction.APPLY_SALINE
            || action == TreatmentAction.APPLY_ICE_PACK
            || action == TreatmentAction.APPLY_BURN_CREAM
            || action == TreatmentAction.APPLY_BANDAGE
            || action == TreatmentAction.APPLY_SPLINT
            || action == TreatmentAction.STABILIZE) {
            supply.stack().method_7934(1);
            if (action == TreatmentAction.APPLY_BANDAGE || action == TreatmentAction.STABILIZE) {
                medic.method_31548().method_7394(new class_1799(GaldeLixMod.BLOODY_BANDAGE));
            }
        } else if (action == TreatmentAction.CAUTERIZE) {
            supply.stack().method_7934(1);
            // The hot metal is exchanged one for one with a plain cauterizing metal.
            medic.method_31548().method_7394(new class_1799(GaldeLixMod.CAUTERIZING_METAL));
        }
    }

    public record HeldSupply(class_1268 hand, class_1799 stack) {
    }
}

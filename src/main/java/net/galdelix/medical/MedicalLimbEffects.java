/*
 * Tracks which limbs a player lacks and keeps items out of hands whose arm is gone. mask packs the
 * four limb states into bits, and missing reads them back. enforceHands maps each hand to an arm
 * by the player's main-arm side, empties any hand on a missing arm, and pushes its item into the
 * rest of the inventory or drops it.
 */
package net.galdelix.medical;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public final class MedicalLimbEffects {
    public static final int LEFT_ARM = 1;
    public static final int RIGHT_ARM = 2;
    public static final int LEFT_LEG = 4;
    public static final int RIGHT_LEG = 8;

    private MedicalLimbEffects() {
    }

    public static int mask(MedicalProfile profile) {
        // Bits combine per missing limb: no left arm and no right leg gives 1 | 8 = 9.
        int mask = 0;
        if (profile.body(BodyPart.LEFT_ARM).missing()) {
            mask |= LEFT_ARM;
        }
        if (profile.body(BodyPart.RIGHT_ARM).missing()) {
            mask |= RIGHT_ARM;
        }
        if (profile.body(BodyPart.LEFT_LEG).missing()) {
            mask |= LEFT_LEG;
        }
        if (profile.body(BodyPart.RIGHT_LEG).missing()) {
            mask |= RIGHT_LEG;
        }
        return mask;
    }

    public static boolean missing(int mask, BodyPart part) {
        int bit = switch (part) {
            case LEFT_ARM -> LEFT_ARM;
            case RIGHT_ARM -> RIGHT_ARM;
            case LEFT_LEG -> LEFT_LEG;
            case RIGHT_LEG -> RIGHT_LEG;
            // Head, torso or any other non-limb part never reads as missing from a mask.
            default -> 0;
        };
        return bit != 0 && (mask & bit) != 0;
    }

    public static BodyPart armForHand(class_1657 player, class_1268 hand) {
        // The main hand belongs to the arm on the main-arm side, so a left-handed player's main
        // hand maps to LEFT_ARM.
        boolean mainIsRight = player.method_6068() == class_1306.field_6183;
        if (hand == class_1268.field_5808) {
            return mainIsRight ? BodyPart.RIGHT_ARM : BodyPart.LEFT_ARM;
        }
        return mainIsRight ? BodyPart.LEFT_ARM : BodyPart.RIGHT_ARM;
    }

    public static boolean handMissing(class_1657 player, class_1268 hand) {
        return PlayerMedicalData.get(player).body(armForHand(player, hand)).missing();
    }

    public static void enforceHands(class_3222 player) {
        boolean mainMissing = handMissing(player, class_1268.field_5808);
        boolean offMissing = handMissing(player, class_1268.field_5810);
        if (!mainMissing && !offMissing) {
            return;
        }
        class_1661 inventory = player.method_31548();
        if (offMissing && !player.method_6079().method_7960()) {
            // The copy is taken before the hand is cleared, because the held stack itself is
            // replaced by the empty stack.
            class_1799 displaced = player.method_6079().method_7972();
            player.method_6122(class_1268.field_5810, class_1799.field_8037);
            // The selected hotbar slot is excluded so that a displaced item cannot land back in
            // the main hand.
            storeOrDrop(player, inventory, displaced, inventory.field_7545);
        }
        if (mainMissing && !player.method_6047().method_7960()) {
            class_1799 displaced = player.method_6047().method_7972();
            inventory.field_7547.set(inventory.field_7545, class_1799.field_8037);
            // A main-hand item moves to the off hand only when that arm is present and the off
            // hand is empty; otherwise it is stored or dropped.
            if (!offMissing && player.method_6079().method_7960()) {
                player.method_6122(class_1268.field_5810, displaced);
            } else {
                storeOrDrop(player, inventory, displaced, inventory.field_7545);
            }
        }
        inventory.method_5431();
    }

    // Merges into the main inventory first, then the hotbar; whatever is left is dropped.
    private static void storeOrDrop(class_3222 player, class_1661 inventory, class_1799 moving, int excludedSlot) {
        // All merge passes run before any empty slot is filled, so an item only falls to the
        // ground when no matching stack has room and no empty slot remains.
        mergeIntoRange(inventory, moving, 9, inventory.field_7547.size(), excludedSlot);
        mergeIntoRange(inventory, moving, 0, Math.min(9, inventory.field_7547.size()), excludedSlot);
        placeIntoEmptyRange(inventory, moving, 9, inventory.field_7547.size(), excludedSlot);
        placeIntoEmptyRange(inventory, moving, 0, Math.min(9, inventory.field_7547.size()), excludedSlot);
        if (!moving.method_7960()) {
            player.method_7328(moving, false);
        }
    }

    private static void mergeIntoRange(class_1661 inventory, class_1799 moving, int start, int end, int excludedSlot) {
        for (int slot = start; slot < end && !moving.method_7960(); slot++) {
            if (slot == excludedSlot) {
                continue;
            }
            class_1799 target = inventory.field_7547.get(slot);
            if (!target.method_7960() && class_1799.method_31577(target, moving)) {
                // Moves only what fits: 40 items into a stack holding 50 of 64 moves 14 and leaves
                // 26 for the next slots.
                int transferable = Math.min(moving.method_7947(), target.method_7914() - target.method_7947());
                if (transferable > 0) {
                    target.method_7933(transferable);
                    moving.method_7934(transferable);
                }
            }
        }
    }

    private static void placeIntoEmptyRange(class_1661 inventory, class_1799 moving, int start, int end, int excludedSlot) {
        for (int slot = start; slot < end && !moving.method_7960(); slot++) {
            if (slot != excludedSlot && inventory.field_7547.get(slot).method_7960()) {
                // Caps each placed stack at the item's maximum, so an oversized moving stack
                // spreads over several empty slots.
                int count = Math.min(moving.method_7947(), moving.method_7914());
                inventory.field_7547.set(slot, moving.method_46651(count));
                moving.method_7934(count);
            }
        }
    }
}

/*
 * Implements the efficient_reeling passive for ODM movement. It applies only when that ability is
 * unlocked and assigned to one of the nine slots; isEfficientlyReeling checks that the player is
 * moving toward the average position of the latched hooks, and adjustedGasCost then charges 75% of
 * the normal gas cost, carrying the fractional remainder per player UUID between calls.
 */
package net.galdelix.client;

import daot.HookPoint;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_746;
import net.galdelix.data.NonShifterLoadoutClientData;
import net.galdelix.data.SkillProgressionClientData;

/** Client-side passive handling for ODM movement. */
public final class NonShifterPassiveClientHandler {
    private static final double COS_THIRTY_DEGREES = Math.cos(Math.toRadians(30));
    private static final Map<UUID, Double> GAS_ACCUMULATORS = new HashMap<>();

    private NonShifterPassiveClientHandler() {}

    public static boolean isEfficientlyReeling(
            class_746 player,
            HookPoint first,
            HookPoint second
    ) {
        if (player == null || !hasAssigned("efficient_reeling")) {
            return false;
        }
        // One latched hook gives its own position as the anchor; two give their midpoint after the
        // division below.
        class_243 sum = null;
        int latched = 0;
        if (isLatched(first)) {
            sum = first.position;
            latched++;
        }
        if (isLatched(second)) {
            sum = sum == null ? second.position : sum.method_1019(second.position);
            latched++;
        }
        if (sum == null || latched == 0) {
            return false;
        }

        // Moving within 30 degrees of the averaged anchor counts as reeling in
        class_243 anchor = sum.method_1021(1.0 / latched);
        class_243 toward = anchor.method_1020(player.method_19538());
        class_243 velocity = player.method_18798();
        // Near-zero vectors have no reliable direction to normalize, so they count as not reeling.
        if (toward.method_1027() < 1.0e-5 || velocity.method_1027() < 1.0e-5) {
            return false;
        }
        // The dot product of two unit vectors is the cosine of the angle between them, so this
        // passes within about 0.866, i.e. 30 degrees.
        return toward.method_1029().method_1026(velocity.method_1029()) >= COS_THIRTY_DEGREES;
    }

    /**
     * Example with normalCost 1: accumulated 0.75 charges 0 and keeps 0.75, then 1.5 charges 1 and
     * keeps 0.5, then 1.25 charges 1, then 1.0 charges 1, so four calls cost 3.
     */
    public static int adjustedGasCost(class_746 player, int normalCost, boolean efficient) {
        if (!efficient || normalCost <= 0 || !hasAssigned("efficient_reeling")) {
            return normalCost;
        }
        // Fractional savings carry over between calls
        double accumulated = GAS_ACCUMULATORS.getOrDefault(player.method_5667(), 0.0)
                + normalCost * 0.75;
        int cost = (int) Math.floor(accumulated);
        GAS_ACCUMULATORS.put(player.method_5667(), accumulated - cost);
        return cost;
    }

    public static void reset() {
        GAS_ACCUMULATORS.clear();
    }

    private static boolean hasAssigned(String id) {
        // Both an unlock and an assignment in some slot 1 to 9 are required.
        if (!SkillProgressionClientData.hasUnlockedAbility(id)) {
            return false;
        }
        for (int slot = 1; slot <= 9; slot++) {
            if (NonShifterLoadoutClientData.get(slot).filter(id::equals).isPresent()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLatched(HookPoint hook) {
        // A hook counts only while active, at rest and with a position set.
        return hook != null && hook.active && !hook.isExtending && !hook.isRetracting && hook.position != null;
    }
}

package net.galdelix.medical;

import net.minecraft.class_1282;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_5819;

/**
 * Resolves incoming hits to a body part. Priority order:
 *   1. Impact point, if the attacker supplied a world position.
 *   2. Channel fallback: per-cause weighted pick, so fire spreads across the body
 *      whereas a fall damage tends to concentrate on the legs.
 */
public final class BodyPartDamageResolver {
    private BodyPartDamageResolver() {
    }

    /**
     * An impact point overrides the cause, and source is never read. BLUNT, SHARP, GUNSHOT,
     * TITAN_GRAB, TITAN_CRUSH and OTHER all take the default weights.
     */
    public static BodyPart resolve(class_1657 target, class_1282 source, DamageCause cause, class_243 impact, class_5819 random) {
        if (impact != null) {
            return fromImpact(target, impact);
        }
        return switch (cause) {
            case FALL, ODM_COLLISION -> weighted(random,
                    new BodyPart[]{BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG, BodyPart.TORSO, BodyPart.HEAD},
                    new int[]{34, 34, 24, 8});
            // These weights follow BodyPart.values() declaration order, so reordering BodyPart
            // moves them. A shorter array throws in weighted().
            case FIRE -> weighted(random, BodyPart.values(), new int[]{8, 34, 15, 15, 14, 14});
            case EXPLOSION -> weighted(random, BodyPart.values(), new int[]{18, 34, 12, 12, 12, 12});
            case TITAN_BITE -> weighted(random,
                    new BodyPart[]{BodyPart.LEFT_ARM, BodyPart.RIGHT_ARM, BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG, BodyPart.TORSO},
                    new int[]{22, 22, 20, 20, 16});
            case TITAN_STOMP -> weighted(random,
                    new BodyPart[]{BodyPart.LEFT_LEG, BodyPart.RIGHT_LEG, BodyPart.TORSO},
                    new int[]{40, 40, 20});
            default -> weighted(random, BodyPart.values(), new int[]{12, 38, 15, 15, 10, 10});
        };
    }

    /**
     * Buckets the impact point into a vertical band and a horizontal side.
     * Assumes a standing biped body frame based on the target's current yaw.
     */
    private static BodyPart fromImpact(class_1657 target, class_243 impact) {
        // The floor of 0.1 keeps the division below from using zero height.
        double height = Math.max(0.1, target.method_17682());
        // This is the fraction of height above the feet: height 1.8 with impact 1.5 up gives 0.83,
        // so HEAD.
        double relativeY = (impact.field_1351 - target.method_5829().field_1322) / height;
        class_243 center = target.method_5829().method_1005();
        double yaw = Math.toRadians(target.method_36454());
        class_243 targetRight = new class_243(-Math.cos(yaw), 0D, -Math.sin(yaw));
        double lateral = impact.method_1020(center).method_1026(targetRight);
        // A hit exactly on the centre line counts as the right side.
        boolean rightSide = lateral >= 0D;
        if (relativeY >= 0.82D) {
            return BodyPart.HEAD;
        }
        if (relativeY >= 0.48D) {
            // A width of 0.6 gives 0.144; hits farther than that from the centre count as arms.
            double armThreshold = target.method_17681() * 0.24D;
            if (Math.abs(lateral) >= armThreshold) {
                return rightSide ? BodyPart.RIGHT_ARM : BodyPart.LEFT_ARM;
            }
            return BodyPart.TORSO;
        }
        // Everything below 0.48 counts as legs, including points below the feet.
        return rightSide ? BodyPart.RIGHT_LEG : BodyPart.LEFT_LEG;
    }

    /**
     * Negative weights count as zero. For {34,34,24,8}, a roll of 70 leaves 36, then 2, then goes
     * below zero at TORSO.
     */
    private static BodyPart weighted(class_5819 random, BodyPart[] parts, int[] weights) {
        int total = 0;
        for (int weight : weights) {
            total += Math.max(0, weight);
        }
        int roll = random.method_43048(Math.max(1, total));
        for (int i = 0; i < parts.length; i++) {
            roll -= Math.max(0, weights[i]);
            if (roll < 0) {
                return parts[i];
            }
        }
        // Reached only when every weight is zero, or when extra weights past the parts raise the
        // total.
        return parts[parts.length - 1];
    }
}

/*
 * Computes hook flight velocity one substep at a time from one or two anchors, a key bitmask and a
 * Tuning record. An instance keeps the boost ramp and the dual-hook tick count between pull calls.
 * reset clears them, and so does any call with no hooks.
 */
package net.galdelix.entity;

import net.minecraft.class_243;

/**
 * Levi hook flight math, kept separate from entity state.
 */
public final class LeviHookPhysics {

    /**
     * These are bit flags for the keys argument, combined with bitwise OR. ORBIT_LEFT and
     * ORBIT_RIGHT held together cancel out.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int BOOST = 4;
    public static final int ORBIT_LEFT = 8;
    public static final int ORBIT_RIGHT = 16;

    /** Gameplay tuning constants. */
    public record Tuning(
            double pull,
            double dualPull,
            double dualBoost,
            double orbitPull,
            double orbit,
            double dualOrbit,
            double lift,
            double boostPull,
            double boostOrbit,
            double ramp,
            double decay,
            double easeTicks) {
    }

    /** Boost ramp and dual-hook state carried between substeps. */
    private double boost;
    private int dualTicks;
    private boolean wasDual;

    public void reset() {
        boost = 0;
        dualTicks = 0;
        wasDual = false;
    }

    /**
     * Integrates one physics substep.
     */
    public class_243 pull(class_243 position, class_243 velocity, class_243 left, class_243 right,
            int keys, boolean grounded, Tuning config) {
        if (left == null && right == null) {
            reset();
            return velocity;
        }

        boolean dual = left != null && right != null;
        // engage is true only on the first substep with both hooks, and decouple only on the first
        // substep after one of the two is released.
        boolean engage = dual && !wasDual;
        boolean decouple = !dual && wasDual;
        dualTicks = dual ? dualTicks + 1 : 0;
        wasDual = dual;

        class_243 anchor = dual
                ? left.method_1019(right).method_1021(0.5)
                : (left != null ? left : right);
        class_243 toward = anchor.method_1020(position).method_1029();
        boolean max = (keys & BOOST) != 0;
        int orbitSign = ((keys & ORBIT_RIGHT) != 0 ? 1 : 0) - ((keys & ORBIT_LEFT) != 0 ? 1 : 0);
        boolean orbiting = orbitSign != 0;
        // boost ramps toward 1 while BOOST is held and decays toward 0 otherwise. With ramp 0.25
        // it reaches 1 after four substeps.
        boost = max ? Math.min(1, boost + config.ramp()) : Math.max(0, boost - config.decay());

        // Orbit speed starts at the base orbit. Dual-hook orbiting multiplies it by 1.5, and dual
        // hooks without orbiting by dualOrbit. Full boost then scales it up to boostOrbit times.
        double orbit = config.orbit() * (dual ? (orbiting ? 1.5 : config.dualOrbit()) : 1) *
                (1 + (config.boostOrbit() - 1) * boost);
        double pull = orbiting && !dual
                ? orbit * config.orbitPull()
                : config.pull() * (dual
                        ? config.dualPull() * (1 + (config.dualBoost() - 1) * boost)
                        : 1 + (config.boostPull() - 1) * boost);
        class_243 tug = toward.method_1021(pull);
        if (position.field_1351 < anchor.field_1351) {
            tug = tug.method_1031(0, config.lift() * (1 + boost), 0);
        }
        // Crossing the pull direction with up gives a horizontal sideways axis. A nearly vertical
        // pull makes that axis vanish, so the X axis is used instead.
        class_243 swing = toward.method_1036(new class_243(0, 1, 0));
        if (swing.method_1027() < 1.0E-8) {
            swing = toward.method_1036(new class_243(1, 0, 0));
        }
        class_243 travel = swing.method_1029().method_1021(orbitSign * orbit);
        class_243 next;
        if (decouple) {
            next = velocity.method_1021(0.98).method_1019(tug.method_1021(0.30)).method_1019(travel);
        } else if (engage) {
            // First tick with both hooks: no pull force yet.
            next = velocity.method_1021(0.98).method_1019(travel);
        } else if (dual && !orbiting) {
            class_243 guided = velocity.method_1021(0.98).method_1019(tug);
            class_243 fixed = toward.method_1021(Math.max(0, velocity.method_1026(toward)) * 0.98).method_1019(tug);
            // Blends from free velocity to velocity along the hook line over easeTicks. With
            // easeTicks 5, the second dual substep uses weight 2/5 = 0.4.
            next = guided.method_35590(fixed, Math.min(1, dualTicks / Math.max(1, config.easeTicks())));
        } else {
            next = velocity.method_1021(0.98).method_1019(tug).method_1019(travel);
        }
        double speed = next.method_1033();
        // Slow airborne flight scales vertical speed. Speed 0.15 gives 0.30 + 0.70 × 0.5 = 0.65,
        // and speed 0 gives 0.30.
        if (!grounded && !max && !orbiting && speed < 0.30) {
            next = new class_243(
                    next.field_1352,
                    next.field_1351 * (0.30 + 0.70 * speed / 0.30),
                    next.field_1350);
        }
        // Speed is capped at 3.5 by comparing squared lengths against 12.25.
        return next.method_1027() > 3.5 * 3.5 ? next.method_1029().method_1021(3.5) : next;
    }
}

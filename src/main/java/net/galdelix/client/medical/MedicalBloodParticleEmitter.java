/*
 * Spawns blood particles around a player, scaled by a bleeding rate. The rate is squeezed into a
 * strength between 0.08 and 1. That strength then interpolates the spawn spread, the height, the
 * sideways speed and the fall speed of one main particle, and at high strength it sometimes adds a
 * second drip near the feet.
 */
package net.galdelix.client.medical;

import net.minecraft.class_1657;
import net.minecraft.class_3532;
import net.galdelix.particle.GaldeLixParticles;

public final class MedicalBloodParticleEmitter {
    private MedicalBloodParticleEmitter() {
    }

    public static void spawnLeak(class_1657 player, float bleedingRate) {
        // A rate of 1.1 or more gives full strength. For example, rate 0.55 gives strength 0.5,
        // and a very small rate such as 0.01 is raised to the 0.08 floor.
        float strength = class_3532.method_15363(bleedingRate / 1.1f, 0.08f, 1f);
        double spread = class_3532.method_16436(strength, 0.18, 0.48);
        // Each random offset is (r - 0.5) with r in [0, 1), so a particle lands within half the
        // spread on either side. At strength 0.5 the spread is 0.33 and the base height is 0.935
        // above the player's y.
        double x = player.method_23317() + (player.method_59922().method_43058() - 0.5) * spread;
        double y = player.method_23318() + class_3532.method_16436(strength, 0.72, 1.15)
                + (player.method_59922().method_43058() - 0.5) * 0.32;
        double z = player.method_23321() + (player.method_59922().method_43058() - 0.5) * spread;
        double lateralSpeed = class_3532.method_16436(strength, 0.008, 0.055);
        // Negative so the particle starts moving downward. At strength 0.5 the fall speed is
        // -0.0465 and the sideways speed scale is 0.0315.
        double fallSpeed = -class_3532.method_16436(strength, 0.018, 0.075);
        player.method_37908().method_8406(
                GaldeLixParticles.BLOOD,
                x,
                y,
                z,
                (player.method_59922().method_43058() - 0.5) * lateralSpeed,
                fallSpeed,
                (player.method_59922().method_43058() - 0.5) * lateralSpeed
        );
        // The extra drip needs strength above 0.62, and it then appears with probability strength
        // × 0.32, which is 32% at full strength. It spawns 0.08 above the player's y with a fixed
        // slow fall.
        if (strength > 0.62f && player.method_59922().method_43057() < strength * 0.32f) {
            player.method_37908().method_8406(
                    GaldeLixParticles.BLOOD,
                    player.method_23317() + (player.method_59922().method_43058() - 0.5) * 0.58,
                    player.method_23318() + 0.08,
                    player.method_23321() + (player.method_59922().method_43058() - 0.5) * 0.58,
                    0,
                    -0.010,
                    0
            );
        }
    }
}

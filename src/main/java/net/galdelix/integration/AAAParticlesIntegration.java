package net.galdelix.integration;

import net.galdelix.GaldeLixMod;
import net.galdelix.particle.GaldeLixParticles;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Healing effect particles. Without the AAA Particles mod's zap effects, the mod's own flash particle is used.
 */
public class AAAParticlesIntegration {
    public static void initialize() {
        GaldeLixMod.LOGGER.info("Healing effect particles: using GaldeLix flash particles");
    }

    /**
     * Only in a server world: 20 flash particles centred 1 block above the player, spread
     * 0.4/0.8/0.4, speed 0.05.
     */
    public static void spawnHealingEffect(class_3222 player) {
        if (player.method_37908() instanceof class_3218 world) {
            world.method_14199(GaldeLixParticles.FLASH, player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                    20, 0.4, 0.8, 0.4, 0.05);
        }
    }
}

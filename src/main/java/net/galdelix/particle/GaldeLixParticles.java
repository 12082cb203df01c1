/*
 * Creates the blood and flash particle types as the class loads; register adds them to
 * class_7923.field_41180 under the mod id, and AAAParticlesIntegration spawns FLASH for its
 * healing effect.
 */
package net.galdelix.particle;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.galdelix.GaldeLixMod;
import net.minecraft.class_2378;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class GaldeLixParticles {
    public static final class_2400 BLOOD = FabricParticleTypes.simple();
    public static final class_2400 FLASH = FabricParticleTypes.simple();

    public static void register() {
        class_2378.method_10230(class_7923.field_41180, class_2960.method_60655(GaldeLixMod.MODID, "blood"), BLOOD);
        class_2378.method_10230(class_7923.field_41180, class_2960.method_60655(GaldeLixMod.MODID, "flash"), FLASH);
    }
}

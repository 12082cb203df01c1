/*
 * Three sound events are built and registered by the static field initialisers, each event created
 * from the very id it is stored under, so the fields are ready as soon as anything first touches
 * the class.
 */
package net.galdelix.sound;

import net.galdelix.GaldeLixMod;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public class GaldeLixSounds {
    public static final class_3414 ZAP_HEAL = register("zap_heal");
    public static final class_3414 YMIR_SCREAM = register("ymir_scream");
    public static final class_3414 FALCO_ROAR = register("falco_roar");

    private static class_3414 register(String name) {
        class_2960 id = class_2960.method_60655(GaldeLixMod.MODID, name);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    /** Loads the class, registering the sounds above. */
    public static void register() {
        GaldeLixMod.LOGGER.info("Registered GaldeLix sounds");
    }
}

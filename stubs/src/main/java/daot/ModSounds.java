// Stand-in for Danny's AoT ModSounds: the mod's sound events (namespace dannys-aot).
package daot;

import net.minecraft.class_2960;
import net.minecraft.class_3414;

public final class ModSounds {
    public static final class_3414 ATTACK_TITAN_ROAR = register("attack_titan_roar");
    public static final class_3414 BLADE_SWING = register("blade_swing");
    public static final class_3414 CHARGEUP = register("chargeup");
    public static final class_3414 FEMALE_TITAN_ROAR = register("female_titan_roar");
    public static final class_3414 FLESH_IMPACT_4 = register("flesh_impact_4");
    public static final class_3414 GAS_BOOST = register("gas_boost");
    public static final class_3414 HANDBITE = register("handbite");
    public static final class_3414 HOOK_IMPACT = register("hook_impact");
    public static final class_3414 HOOK_RETRACT = register("hook_retract");
    public static final class_3414 HOOK_SHOOT_1 = register("hook_shoot_1");
    public static final class_3414 HOOK_SHOOT_2 = register("hook_shoot_2");
    public static final class_3414 IMPACT_1 = register("impact_1");
    public static final class_3414 IMPACT_2 = register("impact_2");
    public static final class_3414 IMPACT_3 = register("impact_3");
    public static final class_3414 IMPACT_4 = register("impact_4");
    public static final class_3414 IMPACT_5 = register("impact_5");
    public static final class_3414 SLASH1 = register("slash1");
    public static final class_3414 SLASH2 = register("slash2");
    public static final class_3414 SLASH3 = register("slash3");
    public static final class_3414 TITAN_SHIFT = register("titan_shift");
    public static final class_3414 TITAN_STOMP = register("titan_stomp");

    private static class_3414 register(String name) {
        return class_3414.method_47908(class_2960.method_60655("dannys-aot", name));
    }

    public static void init() {}
}

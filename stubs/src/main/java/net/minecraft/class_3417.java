// Stand-in for Minecraft's SoundEvents (class_3417): the vanilla sounds the sources name (ids "minecraft:sound_<field number>";
// the real names are not needed: sounds are kept by identity, never played). Some are registry entries, as in 1.21.
package net.minecraft;

/**
 * Each sound here is a new unregistered event, unlike Minecraft, whose SoundEvents registers every
 * sound in the sound event registry.
 */
public final class class_3417 {
    private class_3417() {}

    private static class_3414 of(String n) { return class_3414.method_47908(class_2960.method_60656("sound_" + n)); }

    public static final class_3414 field_14600 = of("14600");
    public static final class_6880<class_3414> field_14626 = class_6880.of(of("14626"));
    public static final class_3414 field_14702 = of("14702");
    public static final class_3414 field_14706 = of("14706");
    public static final class_3414 field_14709 = of("14709");
    public static final class_3414 field_14726 = of("14726");
    public static final class_3414 field_14840 = of("14840");
    public static final class_3414 field_14843 = of("14843");
    public static final class_6880<class_3414> field_14862 = class_6880.of(of("14862"));
    public static final class_3414 field_14917 = of("14917");
    public static final class_3414 field_14978 = of("14978");
    public static final class_6880<class_3414> field_15001 = class_6880.of(of("15001"));
    public static final class_6880<class_3414> field_15015 = class_6880.of(of("15015"));
    public static final class_3414 field_15075 = of("15075");
    public static final class_3414 field_15102 = of("15102");
    public static final class_3414 field_15150 = of("15150");
    public static final class_6880<class_3414> field_15152 = class_6880.of(of("15152"));
    public static final class_3414 field_15180 = of("15180");
    public static final class_3414 field_15187 = of("15187");
    public static final class_3414 field_17265 = of("17265");
    public static final class_3414 field_26980 = of("26980");
    public static final class_3414 field_38068 = of("38068");
}

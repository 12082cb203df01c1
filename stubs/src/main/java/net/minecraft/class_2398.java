// Stand-in for Minecraft's ParticleTypes (class_2398): the vanilla particle types the sources name (kept by identity).
package net.minecraft;

/**
 * Each particle type here is a bare object built from a boolean alone, with no codec, unlike
 * Minecraft's ParticleType, which also carries codecs that serialize its effects.
 */
public final class class_2398 {
    private class_2398() {}

    public static final class_2396<class_2388> field_11217 = new class_2396<>(false);
    /** The type of DustParticleEffect. */
    public static final class_2396<class_2390> DUST = new class_2396<>(false);
    public static final class_2400 field_11204 = new class_2400(false);
    public static final class_2400 field_11205 = new class_2400(false);
    public static final class_2400 field_11207 = new class_2400(false);
    public static final class_2400 field_11208 = new class_2400(false);
    public static final class_2400 field_11221 = new class_2400(false);
    public static final class_2400 field_11227 = new class_2400(false);
    public static final class_2400 field_11236 = new class_2400(false);
    public static final class_2400 field_11237 = new class_2400(false);
    public static final class_2400 field_11239 = new class_2400(false);
    public static final class_2400 field_11240 = new class_2400(false);
    public static final class_2400 field_11248 = new class_2400(false);
    public static final class_2400 field_11251 = new class_2400(false);
    public static final class_2400 field_17430 = new class_2400(false);
    public static final class_2400 field_28013 = new class_2400(false);
    public static final class_2400 field_29644 = new class_2400(false);
}

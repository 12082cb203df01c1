/*
 * Packet naming a player by UUID and an animation type int. It is built with a two-field composite
 * codec from a UUID codec and an int codec, in UUID-then-int order. The three constants give the
 * type values: start 0, loop 1, stop 2. The codec does not limit the int to those values.
 */
package net.galdelix.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Carries a VME test animation state for a player.
 */
public record VMETestAnimationPacket(UUID playerUuid, int animationType) implements class_8710 {
    public static final class_8710.class_9154<VMETestAnimationPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("galdelix", "vme_test_animation"));
    public static final class_9139<class_9129, VMETestAnimationPacket> CODEC = class_9139.method_56435(
            class_4844.field_48453, VMETestAnimationPacket::playerUuid,
            class_9135.field_49675, VMETestAnimationPacket::animationType,
            VMETestAnimationPacket::new
    );

    public static final int ANIMATION_START = 0;
    public static final int ANIMATION_LOOP = 1;
    public static final int ANIMATION_STOP = 2;

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

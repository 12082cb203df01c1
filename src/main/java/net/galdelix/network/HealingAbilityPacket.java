/*
 * A payload under galdelix:healing_ability that carries no data, so its codec always yields the
 * one prebuilt instance.
 */
package net.galdelix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record HealingAbilityPacket() implements class_8710 {

    public static final class_8710.class_9154<HealingAbilityPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "healing_ability"));

    public static final class_9139<class_9129, HealingAbilityPacket> CODEC =
            class_9139.method_56431(new HealingAbilityPacket());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

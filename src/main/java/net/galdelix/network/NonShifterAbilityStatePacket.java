/*
 * Carries an ability id with two tick counts, cooldownTicks and activeTicks. The composite codec
 * encodes the string with field_48554 and each int with field_49675, in declaration order, and
 * rebuilds the record through its canonical constructor.
 */
package net.galdelix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record NonShifterAbilityStatePacket(String abilityId, int cooldownTicks, int activeTicks) implements class_8710 {
    public static final class_8710.class_9154<NonShifterAbilityStatePacket> TYPE = new class_8710.class_9154(class_2960.method_60655("galdelix", "non_shifter_ability_state"));
    public static final class_9139<class_9129, NonShifterAbilityStatePacket> CODEC = class_9139.method_56436(class_9135.field_48554, NonShifterAbilityStatePacket::abilityId, class_9135.field_49675, NonShifterAbilityStatePacket::cooldownTicks, class_9135.field_49675, NonShifterAbilityStatePacket::activeTicks, NonShifterAbilityStatePacket::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}

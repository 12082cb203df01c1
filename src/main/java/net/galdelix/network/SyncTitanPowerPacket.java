/*
 * Carries a single string holding a titan power type under the sync_titan_power id. CODEC writes
 * and reads only that one string, using the same string codec as the other sync packets, and every
 * instance reports the shared TYPE.
 */
package net.galdelix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncTitanPowerPacket(String titanPowerType) implements class_8710 {
    public static final class_8710.class_9154<SyncTitanPowerPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "sync_titan_power"));
    public static final class_9139<class_9129, SyncTitanPowerPacket> CODEC =
            class_9139.method_56434(
                    class_9135.field_48554, SyncTitanPowerPacket::titanPowerType,
                    SyncTitanPowerPacket::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}

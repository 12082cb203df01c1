/*
 * Carries a titan level as an int and current XP as a float. sync builds the packet from those two
 * values and sends it straight to the given player, without reading any stored state itself.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncTitanLevelPacket(int level, float currentXp) implements class_8710 {
    public static final class_8710.class_9154<SyncTitanLevelPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "sync_titan_level"));
    public static final class_9139<class_9129, SyncTitanLevelPacket> CODEC =
            class_9139.method_56435(
                    class_9135.field_49675, SyncTitanLevelPacket::level,
                    class_9135.field_48552, SyncTitanLevelPacket::currentXp,
                    SyncTitanLevelPacket::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    /**
     * The packet holds exactly what the caller passes; nothing here checks the range of level or
     * currentXp, or whether they agree.
     */
    public static void sync(class_3222 player, int level, float currentXp) {
        ServerPlayNetworking.send(player, new SyncTitanLevelPacket(level, currentXp));
    }
}

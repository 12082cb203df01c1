package net.galdelix.handler;

import daot.DannysAot;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_3222;
import net.galdelix.GaldeLixMod;
import net.galdelix.network.TitanTransformPacket;

/**
 * Implements the forceShifting gamerule: a titan shifter who would take lethal damage is
 * force-transformed instead, and that damage is cancelled.
 */
public final class ForceShiftingHandler {
    private ForceShiftingHandler() {
    }

    public static void register() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (!(entity instanceof class_3222 player)) return true;
            // A shifter who is already downed is not force-shifted.
            if (DownedPlayerHandler.isDowned(player)) return true; // downed players take damage normally
            if (!player.method_37908().method_8450().method_8355(DannysAot.RULE_FORCE_SHIFTING)) return true;
            if (player.method_5765() || !TitanTransformPacket.hasGaldeLixTitanPowerTag(player)) return true;
            // Lethal means the hit is at least health plus absorption. With 10 health and 4
            // absorption, a hit of 14 triggers the shift.
            if (amount < player.method_6032() + player.method_6067()) return true;
            if (TitanTransformPacket.forceTransform(player)) {
                GaldeLixMod.LOGGER.debug("Force-shifted GaldeLix titan shifter {}",
                        player.method_5477().getString());
                // Damage is cancelled only when the transform succeeds. Otherwise the hit goes
                // through normally.
                return false;
            }
            return true;
        });
    }
}

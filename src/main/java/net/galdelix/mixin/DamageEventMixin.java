/*
 * Wraps the living-entity damage method at both ends. At the head it records health plus
 * absorption. A server player may parry the hit, making the method return false, and a villager
 * may start an AI shifter transformation, making it return true without the vanilla body. At the
 * return, applied damage is passed on to the titan-level and medical systems.
 */
package net.galdelix.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_3222;
import net.galdelix.event.TitanLevelEvents;
import net.galdelix.handler.AIShifterHandler;
import net.galdelix.handler.NonShifterAbilityHandler;
import net.galdelix.medical.MedicalManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public class DamageEventMixin {

    /**
     * Health plus absorption captured at the head of each damage call and read back at its return
     * to measure how much was actually lost.
     */
    @Unique
    private float galdelix$medicalHealthBefore;

    @Inject(method = "method_5643", at = @At("HEAD"), cancellable = true)
    private void galdelix$transformPoweredVillager(class_1282 source, float amount,
                                                     CallbackInfoReturnable<Boolean> cir) {
        class_1309 entity = (class_1309)(Object)this;
        galdelix$medicalHealthBefore = entity.method_6032() + entity.method_6067();
        // A successful parry reports the hit as not applied, and the early return skips the
        // villager check.
        if (entity instanceof class_3222 player && NonShifterAbilityHandler.tryParry(player, source)) {
            cir.setReturnValue(false);
            return;
        }
        if (entity instanceof class_1646 villager
                && AIShifterHandler.tryBeginTransformation(villager, source, amount)) {
            // Reports the hit as applied while cancelling the vanilla damage body, so the
            // transformation takes the place of normal damage.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_5643", at = @At("RETURN"))
    private void onHurt(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValue()) return; // Only process if damage was actually applied

        class_1309 entity = (class_1309)(Object)this;

        String className = entity.getClass().getName();
        String entityId = entity.method_5864().method_5882();

        // Counts as a titan when the class name contains both daot and Titan but none of the
        // listed component words. It also counts when the type string starts with daot:, mentions
        // titan in either case and contains none of beard, tropical, eye or nape. A class named
        // with TitanNape, for example, never passes the first test.
        boolean isTitan = (className.contains("daot") && className.contains("Titan") &&
                !className.contains("TitanPower") &&
                !className.contains("TitanShift") &&
                !className.contains("TitanBone") &&
                !className.contains("TitanModel") &&
                !className.contains("TitanRenderer") &&
                !className.contains("TitanEye") &&
                !className.contains("TitanNape") &&
                !className.contains("TitanBeard") &&
                !className.contains("TitanTropical") &&
                !className.contains("TitanParticle") &&
                !className.contains("TitanAttackSound") &&
                !className.contains("TitanDamageSource")) ||
                (entityId.startsWith("daot:") &&
                        (entityId.contains("titan") || entityId.contains("Titan")) &&
                        !entityId.contains("beard") &&
                        !entityId.contains("tropical") &&
                        !entityId.contains("eye") &&
                        !entityId.contains("nape"));

        if (entity instanceof class_3222 player) {
            TitanLevelEvents.onPlayerReceivedDamage(player, amount);
            float remaining = player.method_6032() + player.method_6067();
            // Confirmed damage is the drop in health plus absorption across the call, floored at
            // zero; 20 health and 4 absorption before and 15 after gives 9, whatever amount was
            // requested.
            float confirmedDamage = Math.max(0f, galdelix$medicalHealthBefore - remaining);
            MedicalManager.onConfirmedDamage(player, source, amount, confirmedDamage);
        }

        // Damage dealt to a titan-like entity is not credited to the attacking player as dealt
        // damage.
        if (source.method_5529() instanceof class_3222 attacker && !isTitan) {
            TitanLevelEvents.onPlayerDealtDamage(attacker, amount);
        }    }
}

/*
 * Adds a heavy punch to AttackTitanEntity through the AttackTitanHeavyPunch interface.
 * galdelix$tryHeavyPunch validates the rider and titan state, then starts an ordinary attack
 * number 1 with longer timings and raises galdelix$heavyPunchActive. While that flag is set,
 * getAttackDamageMultiplier returns double its value. When dealAttackDamage returns, extra stamina
 * is drained from the rider and the flag is cleared. The flag therefore spans from the trigger to
 * the first completed damage pass.
 */
package net.galdelix.mixin.dannys;

import daot.AttackTitanEntity;
import daot.StrwsRestraintTracker;
import daot.network.ModNetworking;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galdelix.entity.AttackTitanHeavyPunch;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AttackTitanEntity.class, remap = false)
public abstract class AttackTitanHeavyPunchMixin implements AttackTitanHeavyPunch {
    @Unique
    private static final int GALDELIX_HEAVY_PUNCH_ANIMATION_TICKS = 20;

    @Unique
    private static final int GALDELIX_HEAVY_PUNCH_COOLDOWN_TICKS = 30;

    @Unique
    private static final float GALDELIX_HEAVY_PUNCH_DAMAGE_MULTIPLIER = 2.0F;

    @Unique
    private static final float GALDELIX_HEAVY_PUNCH_EXTRA_STAMINA = 10.0F;

    /**
     * This flag is per entity and not synced, so the damage boost and stamina drain apply only on
     * the side that runs tryHeavyPunch, and it returns early on the client.
     */
    @Unique
    private boolean galdelix$heavyPunchActive;

    @Override
    public boolean galdelix$tryHeavyPunch() {
        AttackTitanEntity titan = (AttackTitanEntity) (Object) this;
        AttackTitanEntityAccessor accessor = (AttackTitanEntityAccessor) titan;

        // The rider must be a server player whose UUID equals the titan's shifter UUID; if the
        // shifter UUID is null, the punch is refused.
        if (!(titan.method_31483() instanceof class_3222 player)
                || titan.getShifterUUID() == null
                || !player.method_5667().equals(titan.getShifterUUID())) {
            return false;
        }

        // Any wire count of one or more blocks the punch and sends the rider a red action-bar
        // message instead of failing silently.
        int wireCount = StrwsRestraintTracker.getWireCount(titan.method_5667());
        if (wireCount >= 1) {
            player.method_7353(class_2561.method_43470("Restrained by wires - can't use abilities!")
                    .method_27692(class_124.field_1061), true);
            return false;
        }

        // This refuses on the client and whenever another action is in progress or the shared
        // attackCooldown is still above zero, so a heavy punch never overlaps a normal attack.
        if (titan.method_37908().method_8608()
                || titan.isDefeated()
                || titan.isTransforming()
                || titan.isDismounting()
                || titan.isTitanClimbing()
                || titan.isTitanAttacking()
                || titan.isGrabbing()
                || titan.isThrowing()
                || titan.isEating()
                || accessor.galdelix$getAttackCooldown() > 0) {
            return false;
        }

        // Protecting is cancelled rather than treated as a blocker, so pressing heavy punch while
        // guarding drops the guard and swings.
        if (titan.isProtecting()) {
            accessor.galdelix$cancelProtect();
        }

        // These reuse the normal attack pipeline. Resetting the effect timer and the triggered
        // flag lets dealAttackDamage fire again for this swing, with a 20-tick animation and a
        // 30-tick cooldown.
        titan.setWasMovingOnAttackStart(titan.isMoving());
        titan.setAttackNumber(1);
        titan.setTitanAttacking(true);
        accessor.galdelix$setAttackAnimationTicks(GALDELIX_HEAVY_PUNCH_ANIMATION_TICKS);
        accessor.galdelix$setAttackCooldown(GALDELIX_HEAVY_PUNCH_COOLDOWN_TICKS);
        accessor.galdelix$setAttackEffectTimer(0);
        accessor.galdelix$setAttackEffectTriggered(false);
        galdelix$heavyPunchActive = true;
        return true;
    }

    /**
     * Example: a base multiplier of 1.5 becomes 3.0 while the heavy punch flag is set.
     */
    @Inject(method = "getAttackDamageMultiplier", at = @At("RETURN"), cancellable = true)
    private void galdelix$boostHeavyPunchDamage(CallbackInfoReturnable<Float> cir) {
        if (galdelix$heavyPunchActive) {
            cir.setReturnValue(cir.getReturnValue() * GALDELIX_HEAVY_PUNCH_DAMAGE_MULTIPLIER);
        }
    }

    /**
     * Hooked at RETURN, so the doubled multiplier has already been used for this hit before the
     * flag is cleared.
     */
    @Inject(method = "dealAttackDamage", at = @At("RETURN"))
    private void galdelix$finishHeavyPunch(CallbackInfo ci) {
        if (!galdelix$heavyPunchActive) {
            return;
        }

        AttackTitanEntity titan = (AttackTitanEntity) (Object) this;
        if (titan.method_31483() instanceof class_3222 player) {
            ModNetworking.drainStamina(player.method_5667(), GALDELIX_HEAVY_PUNCH_EXTRA_STAMINA);
        }
        // The flag is cleared even when no server player is riding, so a lost rider cannot leave
        // later attacks boosted.
        galdelix$heavyPunchActive = false;
    }
}

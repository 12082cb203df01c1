/*
 * Opens AttackTitanEntity's attack timing fields and its protect-cancel method to the mixins that
 * add heavy punch and rock pickup actions.
 */
package net.galdelix.mixin.dannys;

import daot.AttackTitanEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = AttackTitanEntity.class, remap = false)
public interface AttackTitanEntityAccessor {
    @Accessor("attackCooldown")
    int galdelix$getAttackCooldown();

    @Accessor("attackCooldown")
    void galdelix$setAttackCooldown(int cooldown);

    @Accessor("attackAnimationTicks")
    void galdelix$setAttackAnimationTicks(int ticks);

    @Accessor("attackEffectTimer")
    int galdelix$getAttackEffectTimer();

    @Accessor("attackEffectTimer")
    void galdelix$setAttackEffectTimer(int timer);

    @Accessor("attackEffectTriggered")
    void galdelix$setAttackEffectTriggered(boolean triggered);

    @Invoker("cancelProtect")
    void galdelix$cancelProtect();
}

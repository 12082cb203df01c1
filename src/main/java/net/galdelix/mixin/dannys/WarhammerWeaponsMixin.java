/*
 * Adds a weapon system to the warhammer titan: a synced weapon id, a synced bow-draw tick count,
 * and server-only cooldowns plus an aim target. Ability slot 9 cycles the weapon, and the choice
 * is saved to and loaded from the entity's NBT. When the bow is selected, the titan's normal
 * attack and guard are blocked. Holding and releasing the bow draws and fires an arrow through
 * `galdelix$useBow`, and the per-tick hook advances or cancels the draw. When
 * `WarhammerWeapons.enabled` turns false, the tick hook resets the weapon id to -1 so the titan's
 * own hammer state takes over again.
 */
package net.galdelix.mixin.dannys;

import daot.StrwsRestraintTracker;
import daot.WarhammerTitanEntity;
import daot.network.ModNetworking;

import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.galdelix.data.WarhammerBowDraw;
import net.galdelix.data.WarhammerWeapon;
import net.galdelix.entity.GaldeLixEntities;
import net.galdelix.entity.WarhammerArrowEntity;
import net.galdelix.entity.WarhammerWeaponState;
import net.galdelix.handler.SkillProgressionHandler;
import net.galdelix.handler.WarhammerWeapons;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WarhammerTitanEntity.class, remap = false)
public abstract class WarhammerWeaponsMixin implements WarhammerWeaponState {

    /**
     * Both ids are integer tracked data registered on the titan class, so the server copies their
     * values to clients; the weapon id starts at -1, meaning no weapon has been chosen here yet.
     */
    @Unique private static final class_2940<Integer> GALDELIX_WEAPON = class_2945.method_12791(WarhammerTitanEntity.class, class_2943.field_13327);
    @Unique private static final class_2940<Integer> GALDELIX_BOW_DRAW = class_2945.method_12791(WarhammerTitanEntity.class, class_2943.field_13327);

    /**
     * Counts down once per server tick; 10 after each weapon cycle, and it also blocks starting a
     * bow draw.
     */
    @Unique private int galdelix$weaponCooldown;
    /**
     * Set to 35 after each shot and counted down per server tick; a new draw can start only when
     * it reaches 0.
     */
    @Unique private int galdelix$bowCooldown;
    @Unique private final WarhammerBowDraw galdelix$bowDraw = new WarhammerBowDraw();
    /**
     * Last aim point from `galdelix$setAimTarget`; it is used only while `galdelix$aimTick` is at
     * most 10 ticks old.
     */
    @Unique private class_243 galdelix$aimTarget;
    @Unique private long galdelix$aimTick;

    @Shadow private int attackCooldown;

    /**
     * Stamps the world time with the target so both the tick hook and `galdelix$fireArrow` can
     * tell a fresh aim from a stale one.
     */
    @Override public void galdelix$setAimTarget(class_243 target) {
        galdelix$aimTarget = target;
        galdelix$aimTick = galdelix$titan().method_37908().method_8510();
    }

    /**
     * Gives the tracked weapon id and draw ticks their defaults of -1 and 0 when the titan's
     * tracked data is built.
     */
    @Inject(method = "method_5693", at = @At("TAIL"), remap = true)
    private void galdelix$defineWeapons(class_2945.class_9222 builder, CallbackInfo ci) {
        builder.method_56912(GALDELIX_WEAPON, -1);
        builder.method_56912(GALDELIX_BOW_DRAW, 0);
    }

    @Override public int galdelix$getWeapon() { return galdelix$titan().method_5841().method_12789(GALDELIX_WEAPON); }

    @Override public int galdelix$getBowDrawTicks() { return galdelix$titan().method_5841().method_12789(GALDELIX_BOW_DRAW); }

    @Unique private WarhammerTitanEntity galdelix$titan() { return (WarhammerTitanEntity) (Object) this; }

    /**
     * Changing weapon always ends any draw and zeroes the synced draw ticks. Any weapon but NONE
     * sets the hammer flag, and BOW also clears the armed state, which `galdelix$bowReplacesGuard`
     * then keeps cleared.
     */
    @Unique private void galdelix$setWeapon(WarhammerWeapon weapon) {
        WarhammerTitanEntity titan = galdelix$titan();
        titan.method_5841().method_12778(GALDELIX_WEAPON, weapon.ordinal());
        titan.method_5841().method_12778(GALDELIX_BOW_DRAW, 0);
        galdelix$bowDraw.cancel();
        titan.setHasHammer(weapon != WarhammerWeapon.NONE);
        if (weapon == WarhammerWeapon.BOW) titan.setArmed(false);
    }

    /**
     * On the server, with weapons enabled, each shift into the titan starts with NONE.
     */
    @Inject(method = "onPlayerShift", at = @At("TAIL"))
    private void galdelix$startUnarmed(class_1657 player, CallbackInfo ci) {
        WarhammerTitanEntity titan = galdelix$titan();
        if (!titan.method_37908().method_8608() && WarhammerWeapons.enabled(titan.method_37908())) galdelix$setWeapon(WarhammerWeapon.NONE);
    }

    @Inject(method = "method_5652", at = @At("TAIL"), remap = true)
    private void galdelix$saveWeapon(class_2487 tag, CallbackInfo ci) { tag.method_10569("GaldeLixWarhammerWeapon", galdelix$getWeapon()); }

    /**
     * A missing key or a negative stored id leaves the tracked default of -1, so the titan keeps
     * its own hammer state.
     */
    @Inject(method = "method_5749", at = @At("TAIL"), remap = true)
    private void galdelix$loadWeapon(class_2487 tag, CallbackInfo ci) {
        if (tag.method_10545("GaldeLixWarhammerWeapon")) {
            int id = tag.method_10550("GaldeLixWarhammerWeapon");
            if (id >= 0) galdelix$setWeapon(WarhammerWeapon.fromId(id));
        }
    }

    /**
     * Returns the titan's player passenger only if that player's UUID equals the titan's shifter
     * UUID; any other rider gives null, and every weapon action is then refused.
     */
    @Unique private class_3222 galdelix$controller() {
        WarhammerTitanEntity titan = galdelix$titan();
        return titan.method_31483() instanceof class_3222 player && player.method_5667().equals(titan.getShifterUUID()) ? player : null;
    }

    /**
     * Every weapon action needs all of these: no transform, dismount, knockdown, incapacity or
     * ongoing titan attack, an attack cooldown of 0 or less, no wire restraints, and not fully
     * restrained.
     */
    @Unique private boolean galdelix$canAct() {
        WarhammerTitanEntity titan = galdelix$titan();
        return !titan.isTransforming()
        && !titan.isDismounting() && !titan.isKnocked() && !titan.isIncapacitated() && !titan.isTitanAttacking()
        && attackCooldown <= 0 && titan.getWireRestraintCount() == 0
        && !StrwsRestraintTracker.isFullyRestrained(titan);
    }

    @Inject(method = "triggerAbility", at = @At("HEAD"), cancellable = true)
    private void galdelix$cycleWeapon(int slot, CallbackInfo ci) {
        WarhammerTitanEntity titan = galdelix$titan();
        if (titan.method_37908().method_8608() || !WarhammerWeapons.enabled(titan.method_37908())) return;
        // While the bow is selected, slot 1 is swallowed so the titan's own slot-1 ability does
        // not run.
        if (slot == 1 && galdelix$getWeapon() == WarhammerWeapon.BOW.ordinal()) { ci.cancel(); return; }
        // Only slot 9 is taken over; other slots fall through to the titan's handler.
        if (slot != 9) return;
        ci.cancel();

        class_3222 player = galdelix$controller();
        // A refused cycle is still cancelled, so slot 9 never reaches the original ability code
        // while weapons are enabled.
        if (player == null || !galdelix$canAct() || galdelix$weaponCooldown > 0 || galdelix$getBowDrawTicks() > 0
            || !SkillProgressionHandler.hasUnlockedAbility(player, "titan/warhammer/summon_hammer")) return;

        // With the id still at -1, the current weapon is inferred from the hammer flag, so an
        // armed titan steps on from HAMMER rather than from NONE.
        WarhammerWeapon current = galdelix$getWeapon() < 0 ? (titan.hasHammer() ? WarhammerWeapon.HAMMER : WarhammerWeapon.NONE) : WarhammerWeapon.fromId(galdelix$getWeapon());
        WarhammerWeapon next = current.next();
        galdelix$setWeapon(next);
        galdelix$weaponCooldown = 10;
        titan.method_37908().method_8396(null, titan.method_24515(), class_3417.field_14862.comp_349(), class_3419.field_15248, 2.0F, 0.6F);
        player.method_7353(class_2561.method_43469("message.galdelix.warhammer.weapon", class_2561.method_43471("weapon.galdelix.warhammer." + next.id())), true);
    }

    /**
     * With the bow selected, melee attacks are cancelled; bow shots go through `galdelix$useBow`
     * instead.
     */
    @Inject(method = "triggerAttack", at = @At("HEAD"), cancellable = true)
    private void galdelix$useBowAttack(CallbackInfo ci) {
        if (galdelix$getWeapon() == WarhammerWeapon.BOW.ordinal() && WarhammerWeapons.enabled(galdelix$titan().method_37908())) ci.cancel();
    }

    /**
     * Only attempts to arm are blocked, so the armed state can still be cleared while the bow is
     * selected.
     */
    @Inject(method = "setArmed", at = @At("HEAD"), cancellable = true)
    private void galdelix$bowReplacesGuard(boolean armed, CallbackInfo ci) {
        if (armed && galdelix$getWeapon() == WarhammerWeapon.BOW.ordinal() && WarhammerWeapons.enabled(galdelix$titan().method_37908())) ci.cancel();
    }

    /**
     * `held` true starts or keeps a draw, and false releases it; `cancel`, or any failed check,
     * drops the draw without firing.
     */
    @Override public void galdelix$useBow(boolean held, boolean cancel) {
        WarhammerTitanEntity titan = galdelix$titan();
        if (titan.method_37908().method_8608()) return;
        class_3222 player = galdelix$controller();
        if (cancel || player == null || !WarhammerWeapons.enabled(titan.method_37908()) || galdelix$getWeapon() != WarhammerWeapon.BOW.ordinal()
            || !galdelix$canAct() || !SkillProgressionHandler.hasUnlockedAbility(player, "titan/warhammer/summon_hammer")
            || ModNetworking.getStamina(player.method_5667()) < 60.0F) {
            galdelix$bowDraw.cancel();
            titan.method_5841().method_12778(GALDELIX_BOW_DRAW, 0);
            return;
        }
        if (held) {
            // Repeated held calls during a draw do nothing; a draw starts only when both cooldowns
            // are 0.
            if (!galdelix$bowDraw.isDrawing() && galdelix$bowCooldown <= 0 && galdelix$weaponCooldown <= 0) galdelix$bowDraw.begin();
            return;
        }
        // A release with power of 0 or less fires nothing and costs no stamina, but still clears
        // the synced draw ticks.
        float power = galdelix$bowDraw.release();
        titan.method_5841().method_12778(GALDELIX_BOW_DRAW, 0);
        if (power <= 0) return;
        ModNetworking.drainStamina(player.method_5667(), 60.0F);
        galdelix$bowCooldown = 35;
        galdelix$fireArrow(player, power);
    }

    /**
     * Cooldowns count down before the enabled check, so they still expire while weapons are
     * disabled.
     */
    @Inject(method = "method_5773", at = @At("TAIL"), remap = true)
    private void galdelix$tickWeapons(CallbackInfo ci) {
        WarhammerTitanEntity titan = galdelix$titan();
        if (titan.method_37908().method_8608()) return;
        if (galdelix$weaponCooldown > 0) galdelix$weaponCooldown--;
        if (galdelix$bowCooldown > 0) galdelix$bowCooldown--;
        if (!WarhammerWeapons.enabled(titan.method_37908())) {
            if (galdelix$getWeapon() >= 0) {
                // On disabling, a weapon past HAMMER in enum order restores the hammer flag before
                // the id goes back to -1.
                if (galdelix$getWeapon() > WarhammerWeapon.HAMMER.ordinal()) titan.setHasHammer(true);
                titan.method_5841().method_12778(GALDELIX_WEAPON, -1);
                titan.method_5841().method_12778(GALDELIX_BOW_DRAW, 0);
                galdelix$bowDraw.cancel();
            }
            return;
        }
        if (!galdelix$bowDraw.isDrawing()) return;
        class_3222 player = galdelix$controller();
        // A draw is dropped when the aim is more than 10 ticks old; a titan drawing at world time
        // 500 needs an aim update stamped at 490 or later.
        if (player == null || !galdelix$canAct() || galdelix$getWeapon() != WarhammerWeapon.BOW.ordinal()
            || titan.method_37908().method_8510() - galdelix$aimTick > 10) {
            galdelix$bowDraw.cancel();
            titan.method_5841().method_12778(GALDELIX_BOW_DRAW, 0);
            return;
        }
        galdelix$bowDraw.tick();
        // The draw tick count is copied into tracked data each tick so clients can show the draw
        // progress.
        titan.method_5841().method_12778(GALDELIX_BOW_DRAW, galdelix$bowDraw.ticks());
    }

    @Unique private void galdelix$fireArrow(class_3222 player, float power) {
        WarhammerTitanEntity titan = galdelix$titan();
        WarhammerArrowEntity arrow = new WarhammerArrowEntity(GaldeLixEntities.WARHAMMER_ARROW, titan.method_37908());
        arrow.method_7432(player);
        arrow.setSourceTitan(titan.method_5667());
        class_243 look = player.method_5720();
        // The arrow spawns at 70% of the titan's height and half its width plus 0.5 blocks along
        // the look direction; a titan 4 blocks wide spawns it 2.5 blocks forward.
        class_243 origin = titan.method_19538().method_1031(0, titan.method_17682() * 0.7D, 0).method_1019(look.method_1021(titan.method_17681() * 0.5D + 0.5D));
        // With no fresh aim target, the arrow aims at a point 128 blocks along the player's look
        // from eye height.
        class_243 target = galdelix$aimTarget != null && titan.method_37908().method_8510() - galdelix$aimTick <= 10 ? galdelix$aimTarget : player.method_33571().method_1019(look.method_1021(128.0D));
        class_243 aim = target.method_1020(origin).method_1029();
        arrow.method_33574(origin);
        // Speed scales with draw power, so power 1.0 gives 3.5 with no spread; only a full draw of
        // 1.0 or more makes a critical arrow.
        arrow.method_7485(aim.field_1352, aim.field_1351, aim.field_1350, 3.5F * power, 0.0F);
        arrow.method_7439(power >= 1.0F);
        titan.method_37908().method_8649(arrow);
        titan.method_37908().method_8396(null, titan.method_24515(), class_3417.field_14600, class_3419.field_15248, 3.0F, 0.6F);
    }
}

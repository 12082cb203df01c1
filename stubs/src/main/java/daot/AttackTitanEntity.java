// Stand-in for Danny's AoT AttackTitanEntity: the Attack Titan shifter (attack loop with effect timer; abilities on the
// slots of GaldeLix's TitanSkillCatalog: 1 ground stomp, 2 kick, 3 protect (toggled), 7 grab; blindness, jump, stomps,
// nape/eye/grab parts, GeckoLib movement/action predicates).
package daot;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2945;
import net.minecraft.class_3419;
import net.minecraft.class_5132;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public class AttackTitanEntity extends ShifterTitanBase {
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation ATTACK_1 = RawAnimation.begin().thenPlayAndHold("attack");
    private static final RawAnimation ATTACK_2 = RawAnimation.begin().thenPlayAndHold("attack2");
    protected AttackTitanNapeEntity napeEntity;
    protected AttackTitanEyeEntity eyeEntity;
    protected AttackTitanGrabEntity grabHitboxEntity;
    private int attackCooldown, attackAnimationTicks, attackEffectTimer, blindTicks, protectTicks;
    private boolean attackEffectTriggered, wasMovingOnAttackStart, grabbing, eating;
    private final Set<UUID> attackHits = new HashSet<>();

    public AttackTitanEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 createAttributes() {
        return titanAttributes(400.0, 20.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
    }

    @Override public int getTransformationTicks() { return transformationTicks; }
    @Override public void setTransformationTicks(int ticks) { transformationTicks = ticks; }
    @Override public boolean isDismounting() { return dismounting; }

    public AttackTitanNapeEntity getNapeEntity() { return napeEntity; }
    public boolean isProtecting() { return protectTicks > 0; }
    private void cancelProtect() { protectTicks = 0; }
    public boolean isBlinded() { return blindTicks > 0; }
    public boolean isGrabbing() { return grabbing || grabbedEntityId != -1; }
    public boolean isThrowing() { return false; }
    public boolean isThrowCharging() { return false; }
    public boolean isTitanClimbing() { return false; }
    public boolean isEating() { return eating; }
    public void setWasMovingOnAttackStart(boolean value) { wasMovingOnAttackStart = value; }
    protected double getHealthMultiplier() { return 1.0; }
    protected float getAttackDamageMultiplier() { return 1.0F; }

    public void triggerBlindness() { blindTicks = 120; }

    public void triggerJump(class_1657 player) {
        if (canAct() && method_24828()) method_18800(method_18798().field_1352, 1.2, method_18798().field_1350);
    }

    public void setGrabSyncedPosition(double x, double y, double z, int tick) {
        if (grabHitboxEntity != null) grabHitboxEntity.setSyncedPosition(x, y, z);
    }

    @Override
    public void releaseGrabbedEntity() {
        super.releaseGrabbedEntity();
        grabbing = false;
    }

    @Override
    public void spawnHitboxes() {
        if (method_37908().method_8608() || napeEntity != null && napeEntity.method_5805()) return;
        napeEntity = new AttackTitanNapeEntity(DannysAot.ATTACK_TITAN_NAPE, method_37908());
        eyeEntity = new AttackTitanEyeEntity(DannysAot.ATTACK_TITAN_EYE, method_37908());
        grabHitboxEntity = new AttackTitanGrabEntity(DannysAot.ATTACK_TITAN_GRAB, method_37908());
        spawnParts(napeEntity, eyeEntity, grabHitboxEntity);
    }

    @Override protected String titanName() { return "Attack Titan"; }

    @Override
    public void setTitanAttacking(boolean value) {
        super.setTitanAttacking(value);
        attackAnimationTicks = value ? 20 : 0;
        attackEffectTimer = 0;
        attackEffectTriggered = false;
    }

    @Override
    public void triggerAttack() {
        if (method_37908().method_8608() || !canAct() || attackCooldown > 0) return;
        if (isProtecting()) cancelProtect();
        wasMovingOnAttackStart = moving;
        attackNumber = attackNumber % 2 + 1;
        titanAttacking = true;
        attackAnimationTicks = 20;
        attackCooldown = 30;
        attackEffectTimer = 0;
        attackEffectTriggered = false;
    }

    @Override
    public void triggerAbility(int ability) {
        if (method_37908().method_8608() || !canAct()) return;
        switch (ability) {
            case 1 -> { strike(new HashSet<>(), 15.0F); triggerStompEffects(); }
            case 2 -> strike(new HashSet<>(), 25.0F);
            case 3 -> protectTicks = isProtecting() ? 0 : 60;
            case 7 -> grabbing = grabInFront(grabHitboxEntity != null && grabHitboxEntity.method_5805() ? grabHitboxEntity : this);
            default -> { }
        }
    }

    private void dealAttackDamage() {
        attackHits.clear();
        applyAttackDamage(attackHits);
        playAttackImpactSound();
    }

    protected void applyAttackDamage(Set<UUID> alreadyHit) {
        strike(alreadyHit, 20.0F * getAttackDamageMultiplier());
    }

    protected void playAttackImpactSound() {
        method_37908().method_43128(null, method_23317(), method_23318(), method_23321(), ModSounds.IMPACT_1, class_3419.field_15251, 3.0F, 1.0F);
    }

    protected void triggerStompEffects() {
        method_37908().method_43128(null, method_23317(), method_23318(), method_23321(), ModSounds.TITAN_STOMP, class_3419.field_15251, 2.0F, 1.0F);
    }

    @Override
    protected void tickAttack() {
        if (attackCooldown > 0) attackCooldown--;
        if (!titanAttacking) return;
        attackEffectTimer++;
        if (attackEffectTimer >= 10) {
            if (!attackEffectTriggered) {
                attackEffectTriggered = true;
                dealAttackDamage();
            } else {
                applyAttackDamage(attackHits);
            }
        }
        if (--attackAnimationTicks <= 0) titanAttacking = false;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().method_8608()) return;
        if (blindTicks > 0) blindTicks--;
        if (protectTicks > 0) protectTicks--;
        if (moving && field_6012 % 20 == 0) triggerStompEffects();
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return super.method_5643(source, (float) (amount / getHealthMultiplier()));
    }

    @Override
    public void hurtFromNape(class_1282 source, float amount) {
        super.hurtFromNape(source, amount);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "movement", 5, this::movementPredicate));
        controllers.add(new AnimationController<>(this, "action", 0, this::actionPredicate));
    }

    private PlayState movementPredicate(AnimationState<AttackTitanEntity> state) {
        return state.setAndContinue(moving ? WALK : IDLE);
    }

    private PlayState actionPredicate(AnimationState<AttackTitanEntity> state) {
        return titanAttacking ? state.setAndContinue(attackNumber == 2 ? ATTACK_2 : ATTACK_1) : PlayState.STOP;
    }
}

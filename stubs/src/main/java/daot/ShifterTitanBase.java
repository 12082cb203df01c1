// Stand-in helper (no Danny's AoT counterpart): state and behaviour shared by the shifter titan stand-ins:
// shifter UUID, transformation ticks, attack/grab/dismount flags (a dismount lets the shifter out after 40 ticks),
// part spawning, nape damage, knockback, boss bar, NBT; a ridden titan is steered by its player rider; melee reaches
// as far as the titan AI aims (REACH).
package daot;

import daot.network.ModNetworking;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class ShifterTitanBase extends class_1588 implements GeoEntity, ShifterTitan {
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    protected UUID shifterUUID;
    protected int transformationTicks, attackNumber, grabbedEntityId = -1, grabPhase, hitSlowTicks, dismountTicks, attackTicks, cooldownTicks;
    protected boolean dismounting, defeated, titanAttacking, moving, impaled, knocked;
    protected class_243 pendingKnockback;
    protected class_3213 bossBar;

    protected ShifterTitanBase(class_1299<?> type, class_1937 world) {
        super((class_1299) type, world);
    }

    protected static class_5132.class_5133 titanAttributes(double health, double damage) {
        return class_1308.method_26828().method_26868(class_5134.field_23716, health).method_26868(class_5134.field_23721, damage)
                .method_26868(class_5134.field_23719, 0.3).method_26868(class_5134.field_23718, 1.0);
    }

    public UUID getShifterUUID() { return shifterUUID; }
    public void setShifterUUID(UUID uuid) { shifterUUID = uuid; }
    public int getTransformationTicks() { return transformationTicks; }
    public void setTransformationTicks(int ticks) { transformationTicks = ticks; }
    public boolean isTransforming() { return transformationTicks > 0; }
    public boolean isDismounting() { return dismounting; }
    public void setDismounting(boolean value) { dismounting = value; dismountTicks = 0; }
    /** The leave-titan key: the titan starts dismounting; its shifter comes out when the dismount ticks are over. */
    public void startDismounting(class_1657 player) { setDismounting(true); }
    public boolean isDefeated() { return defeated; }
    public boolean isIncapacitated() { return defeated || knocked || impaled; }
    public boolean isKnocked() { return knocked; }
    public boolean isImpaled() { return impaled; }
    public void setImpaled(boolean value) { impaled = value; }
    public boolean isMoving() { return moving; }
    public void setMoving(boolean value) { moving = value; }
    public boolean isTitanAttacking() { return titanAttacking; }
    public void setTitanAttacking(boolean value) { titanAttacking = value; attackTicks = value ? 20 : 0; }
    public int getAttackNumber() { return attackNumber; }
    public void setAttackNumber(int number) { attackNumber = number; }
    public int getGrabbedEntityId() { return grabbedEntityId; }
    public void setGrabbedEntityId(int id) { grabbedEntityId = id; }
    public int getGrabPhase() { return grabPhase; }
    public void setGrabPhase(int phase) { grabPhase = phase; }
    public void setPendingKnockback(class_243 velocity) { pendingKnockback = velocity; }
    public void applyHitSlow(int ticks) { hitSlowTicks = Math.max(hitSlowTicks, ticks); }

    /** The controlling passenger: the player riding the titan. */
    @Override
    public class_1309 method_5642() { return method_31483() instanceof class_1657 player ? player : null; }

    public boolean isPlayerControlled() { return method_31483() instanceof class_1657 p && p.method_5667().equals(shifterUUID); }

    public void releaseGrabbedEntity() {
        class_1297 held = grabbedEntityId == -1 ? null : method_37908().method_8469(grabbedEntityId);
        if (held != null && isOwnPart(held.method_5854())) held.method_5848();
        grabbedEntityId = -1;
        grabPhase = 0;
    }

    /** This titan or one of its nape/eye/grab parts. */
    protected boolean isOwnPart(class_1297 e) {
        return e == this || e instanceof TitanPartEntity<?> part && part.getParentTitan() == this;
    }

    /** Grabs the nearest living entity in front within reach (it rides {@code seat}); false if there is none. */
    protected boolean grabInFront(class_1297 seat) {
        for (class_1297 e : inReach()) {
            if (method_5626(e)) continue;
            grabbedEntityId = e.method_5628();
            grabPhase = 1;
            e.method_5873(seat, true);
            return true;
        }
        return false;
    }

    protected boolean canAct() {
        return !isTransforming() && !dismounting && !defeated && !knocked && !impaled && !titanAttacking;
    }

    public void triggerAttack() {
        if (method_37908().method_8608() || !canAct() || cooldownTicks > 0) return;
        attackNumber = attackNumber % 2 + 1;
        setTitanAttacking(true);
        cooldownTicks = 30;
    }

    public void triggerAbility(int ability) {}

    public void triggerHitReaction(class_1297 attacker, boolean eyeHit, boolean napeHit) {
        setTitanAttacking(false);
        applyHitSlow(napeHit ? 20 : 10);
    }

    public void spawnHitboxes() {}

    /** Places the parts (nape, eye, grab hand) on this titan and adds them to the world. */
    @SuppressWarnings("unchecked")
    protected void spawnParts(TitanPartEntity<?>... parts) {
        for (TitanPartEntity<?> part : parts) {
            ((TitanPartEntity<ShifterTitanBase>) part).setParentTitan(this);
            part.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), method_36455());
            method_37908().method_8649(part);
        }
    }

    /** The title of the boss bar shown while a player is shifted in. */
    protected abstract String titanName();

    /** The player takes this titan (rides it) and gets a fresh boss bar, named after them unless stealthed. */
    public void onPlayerShift(class_1657 player) {
        setShifterUUID(player.method_5667());
        if (player.method_5854() != this) player.method_5873(this, true);
        if (bossBar != null) bossBar.method_14094();
        String title = titanName(), name = player.method_5752().contains("titan_stealth") ? title : title + " - " + player.method_5477().getString();
        bossBar = new class_3213(class_2561.method_43470(name), class_1259.class_1260.field_5785, class_1259.class_1261.field_5795);
        if (player instanceof class_3222 serverPlayer) bossBar.method_14088(serverPlayer);
    }

    /** Damage through the nape: full damage to the body; a titan brought to zero health is defeated (riders let go). */
    public void hurtFromNape(class_1282 source, float amount) {
        if (isTransforming() || defeated) return;
        if (super.method_5643(source, amount) && method_6032() <= 0) {
            defeated = true;
            method_5772();
        }
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        class_1297 attacker = source.method_5529();
        if (isTransforming() || attacker != null && (attacker == this || method_5626(attacker))) return false;
        return super.method_5643(source, amount);
    }

    /** Hits the living entities in front of the titan once each (not itself, its riders or its parts). */
    protected void strike(Set<UUID> alreadyHit, float damage) {
        for (class_1297 e : inReach()) {
            if (!method_5626(e) && alreadyHit.add(e.method_5667())) ((class_1309) e).method_5643(method_48923().method_48812(this), damage);
        }
    }

    /** How far a titan's melee reaches from its centre: as far as the titan AI aims its attacks (ModConfig ranges). */
    protected static final double REACH = 8.0;

    /** The living entities in front of the titan within REACH of its centre, nearest first (not its own parts). */
    protected List<class_1297> inReach() {
        class_243 look = method_5720();
        return method_37908().method_8335(this, method_5829().method_1014(REACH)).stream()
                .filter(e -> e instanceof class_1309 && !isOwnPart(e) && e.method_5858(this) <= REACH * REACH)
                .filter(e -> { class_243 to = e.method_19538().method_1020(method_19538()); return to.field_1352 * look.field_1352 + to.field_1350 * look.field_1350 >= 0; })
                .sorted(Comparator.comparingDouble(e -> e.method_5858(this))).toList();
    }

    protected void tickAttack() {
        if (cooldownTicks > 0) cooldownTicks--;
        if (attackTicks > 0) {
            if (--attackTicks == 10) strike(new HashSet<>(), 20.0F);
            if (attackTicks == 0) titanAttacking = false;
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().method_8608()) return;
        if (transformationTicks > 0) transformationTicks--;
        if (hitSlowTicks > 0) {
            hitSlowTicks--;
            method_18799(method_18798().method_1021(0.5));
        }
        tickAttack();
        if (pendingKnockback != null) {
            method_18799(method_18798().method_1019(pendingKnockback));
            field_6037 = true;
            pendingKnockback = null;
        }
        if (bossBar != null) bossBar.method_5408(method_6032() / method_6063());
        if (dismounting && ++dismountTicks >= 40) {
            if (method_5642() instanceof class_3222 shifter) ModNetworking.dismount(shifter, this);
            method_5772();
            method_31472();
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        if (bossBar != null) bossBar.method_14094();
        super.method_5650(reason);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        if (shifterUUID != null) nbt.method_25927("ShifterUUID", shifterUUID);
        nbt.method_10569("TransformationTicks", transformationTicks);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_25928("ShifterUUID")) shifterUUID = nbt.method_25926("ShifterUUID");
        transformationTicks = nbt.method_10550("TransformationTicks");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }
}

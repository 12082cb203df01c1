// Stand-in for Danny's AoT TitanEntity: a pure (mindless) titan that walks about, can grab a target and eat it
// (once the eating ticks run out, TitanPowerHelper.handleEatingCompletion kills it and passes on its power), takes knockback, and whose grab can be cancelled.
package daot;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TitanEntity extends class_1588 implements GeoEntity, GrabbingTitan {
    private static final int EAT_DURATION = 100;
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    private class_1309 eatingTarget;
    private boolean grabPhaseComplete, eating, dismountAllowed;
    private int eatTicks, eatingTargetId = -1;

    public TitanEntity(class_1299<?> type, class_1937 world) {
        super((class_1299) type, world);
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828().method_26868(class_5134.field_23716, 100.0).method_26868(class_5134.field_23721, 10.0)
                .method_26868(class_5134.field_23719, 0.25).method_26868(class_5134.field_23718, 1.0);
    }

    public boolean isEating() { return eating; }
    private void setEating(boolean value) { eating = value; }
    public int getEatingTargetId() { return eatingTargetId; }
    private void setEatingTargetId(int id) { eatingTargetId = id; }
    public void setDismountAllowed(boolean allowed) { dismountAllowed = allowed; }

    /** Grabs {@code target} and starts eating it. */
    public void startEating(class_1309 target) {
        eatingTarget = target;
        setEatingTargetId(target.method_5628());
        setEating(true);
        grabPhaseComplete = false;
        eatTicks = 0;
        target.method_5873(this, true);
    }

    public void cancelEating() {
        class_1309 target = eatingTarget;
        eatingTarget = null;
        setEating(false);
        setEatingTargetId(-1);
        grabPhaseComplete = false;
        eatTicks = 0;
        if (target != null && target.method_5854() == this) {
            dismountAllowed = true;
            target.method_5848();
            dismountAllowed = false;
        }
    }

    public void applyKnockback(class_243 velocity) {
        method_18799(method_18798().method_1019(velocity.method_1021(0.1)));
        field_6037 = true;
        if (eating) cancelEating();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().method_8608() || !eating) return;
        if (eatingTarget == null || !eatingTarget.method_5805()) {
            cancelEating();
            return;
        }
        if (++eatTicks >= 20) grabPhaseComplete = true;
        if (eatTicks >= EAT_DURATION) {
            class_1309 target = eatingTarget;
            cancelEating();
            TitanPowerHelper.handleEatingCompletion(this, target, (class_3218) method_37908());
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        if (eating) cancelEating();
        super.method_5650(reason);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }
}

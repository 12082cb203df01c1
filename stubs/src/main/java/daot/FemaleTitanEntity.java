// Stand-in for Danny's AoT FemaleTitanEntity: the Female Titan shifter; abilities on the slots of GaldeLix's
// TitanSkillCatalog (1 stomp, 2 head kick, 3 roar, 4 wire swing, 5 nape covering (toggled), 7 grab).
package daot;

import java.util.HashSet;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3213;
import net.minecraft.class_5132;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public class FemaleTitanEntity extends ShifterTitanBase {
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private class_3213 bossBar; // FemaleWolfBossBarMixin @Shadows this field: it holds the base class's bar
    private int protectTicks, roarTicks, wireYankTicks;

    public FemaleTitanEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 createAttributes() {
        return titanAttributes(350.0, 18.0);
    }

    @Override public boolean isDismounting() { return dismounting; }
    @Override protected String titanName() { return "Female Titan"; }
    public boolean isProtecting() { return protectTicks > 0; }
    public boolean isRoaring() { return roarTicks > 0; }
    public boolean isWireYanking() { return wireYankTicks > 0; }

    @Override
    public void onPlayerShift(class_1657 player) {
        super.onPlayerShift(player);
        bossBar = super.bossBar;
    }

    @Override
    public void triggerAbility(int ability) {
        if (method_37908().method_8608() || !canAct()) return;
        switch (ability) {
            case 1 -> strike(new HashSet<>(), 15.0F);
            case 2 -> strike(new HashSet<>(), 25.0F);
            case 3 -> roarTicks = 60;
            case 4 -> wireYankTicks = 20;
            case 5 -> protectTicks = isProtecting() ? 0 : 60;
            case 7 -> grabInFront(this);
            default -> { }
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (protectTicks > 0) protectTicks--;
        if (roarTicks > 0) roarTicks--;
        if (wireYankTicks > 0) wireYankTicks--;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return super.method_5643(source, amount);
    }

    @Override
    public void hurtFromNape(class_1282 source, float amount) {
        if (!isProtecting()) super.hurtFromNape(source, amount);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "movement", 5, this::movementPredicate));
    }

    private PlayState movementPredicate(AnimationState<FemaleTitanEntity> state) {
        return state.setAndContinue(moving ? WALK : IDLE);
    }
}

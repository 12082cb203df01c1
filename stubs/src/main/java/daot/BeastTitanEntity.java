// Stand-in for Danny's AoT BeastTitanEntity: the Beast Titan shifter (roar, rock grab and throw sequence).
package daot;

import java.util.HashSet;
import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_5132;

public class BeastTitanEntity extends ShifterTitanBase {
    private int rockThrowPhase, rockThrowTicks, roarTicks;
    private boolean bigRock;

    public BeastTitanEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 createAttributes() {
        return titanAttributes(450.0, 20.0);
    }

    @Override public int getTransformationTicks() { return transformationTicks; }
    @Override public void setTransformationTicks(int ticks) { transformationTicks = ticks; }
    @Override public boolean isDismounting() { return dismounting; }
    @Override protected String titanName() { return "Beast Titan"; }
    public boolean isRoaring() { return roarTicks > 0; }
    public int getRockThrowPhase() { return rockThrowPhase; }
    public boolean isInRockThrowSequence() { return rockThrowPhase != 0; }

    public void cancelRockThrow() {
        rockThrowPhase = 0;
        rockThrowTicks = 0;
    }

    public void triggerRockGrab() { startRockGrab(false); }
    public void triggerBigRockGrab() { startRockGrab(true); }

    private void startRockGrab(boolean big) {
        if (!canAct() || rockThrowPhase != 0) return;
        bigRock = big;
        rockThrowPhase = 1;
    }

    public void triggerThrow() {
        if (rockThrowPhase != 1) return;
        rockThrowPhase = 2;
        rockThrowTicks = 20;
    }

    public void triggerBeastRoarAbility() {
        if (canAct()) roarTicks = 60;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().method_8608()) return;
        if (roarTicks > 0) roarTicks--;
        if (rockThrowPhase == 2 && --rockThrowTicks <= 0) {
            strike(new HashSet<>(), bigRock ? 40.0F : 20.0F);
            cancelRockThrow();
        }
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return super.method_5643(source, amount);
    }

    @Override
    public void hurtFromNape(class_1282 source, float amount) {
        super.hurtFromNape(source, amount);
    }
}

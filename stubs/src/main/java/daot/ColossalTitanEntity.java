// Stand-in for Danny's AoT ColossalTitanEntity: the Colossal Titan shifter (steam, infernal heat, kick and arm-drag
// abilities drawing on a steam stamina pool, nape/eye parts).
package daot;

import java.util.HashSet;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_5132;

public class ColossalTitanEntity extends ShifterTitanBase {
    private ColossalTitanNapeEntity napeEntity;
    private ColossalTitanEyeEntity eyeEntity;
    private int kickTicks, steamTicks, stamina = 200;

    public ColossalTitanEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 createAttributes() {
        return titanAttributes(1000.0, 40.0);
    }

    @Override public boolean isDismounting() { return dismounting; }
    @Override protected String titanName() { return "Colossal Titan"; }
    public ColossalTitanNapeEntity getNapeEntity() { return napeEntity; }
    public boolean isKicking() { return kickTicks > 0; }
    public boolean isLowStamina() { return stamina < 50; }

    private boolean useStamina(int cost) {
        if (!canAct() || stamina < cost) return false;
        stamina -= cost;
        return true;
    }

    public void triggerKickAbility() {
        if (useStamina(20)) kickTicks = 20;
    }

    public void triggerArmDragAbility() {
        if (useStamina(30)) strike(new HashSet<>(), 60.0F);
    }

    public void triggerSteamAbility() {
        if (useStamina(40)) steamTicks = 100;
    }

    public void triggerInfernalHeatAbility() {
        if (useStamina(80)) steamTicks = 200;
    }

    @Override
    public void spawnHitboxes() {
        if (method_37908().method_8608() || napeEntity != null && napeEntity.method_5805()) return;
        napeEntity = new ColossalTitanNapeEntity(DannysAot.COLOSSAL_TITAN_NAPE, method_37908());
        eyeEntity = new ColossalTitanEyeEntity(DannysAot.COLOSSAL_TITAN_EYE, method_37908());
        spawnParts(napeEntity, eyeEntity);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().method_8608()) return;
        if (stamina < 200 && field_6012 % 10 == 0) stamina++;
        if (kickTicks > 0 && --kickTicks == 10) strike(new HashSet<>(), 50.0F);
        if (steamTicks > 0) {
            steamTicks--;
            for (class_1297 e : method_37908().method_8335(this, method_5829().method_1014(8.0))) {
                if (e instanceof class_1309 && !method_5626(e) && !(e instanceof TitanPartEntity<?>)) {
                    class_243 push = e.method_19538().method_1020(method_19538()).method_1029().method_1021(0.3);
                    e.method_18799(e.method_18798().method_1019(push));
                }
            }
        }
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return steamTicks <= 0 && super.method_5643(source, amount);
    }

    @Override
    public void hurtFromNape(class_1282 source, float amount) {
        super.hurtFromNape(source, amount);
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        if (napeEntity != null) napeEntity.method_31472();
        if (eyeEntity != null) eyeEntity.method_31472();
        super.method_5650(reason);
    }
}

// Stand-in for Danny's AoT ArmoredTitanEntity: the Armored Titan shifter (stomp/kick/heavy cooldowns, breaching
// charge driven by the tracked sprint flag and charge-run ticks, charge recovery; slot 7 grabs).
package daot;

import java.util.HashSet;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_5132;

public class ArmoredTitanEntity extends ShifterTitanBase {
    private static final class_2940<Boolean> DATA_IS_SPRINTING = class_2945.method_12791(ArmoredTitanEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> DATA_CHARGE_RUN_TICKS = class_2945.method_12791(ArmoredTitanEntity.class, class_2943.field_13327);
    private int chargeRunTicks, stompCooldownTicks, kickCooldownTicks, heavyCooldownTicks, recoveryTicks;
    private boolean breaching, inChargeRecovery;

    public ArmoredTitanEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 createAttributes() {
        return titanAttributes(600.0, 25.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(DATA_IS_SPRINTING, false);
        builder.method_56912(DATA_CHARGE_RUN_TICKS, 0);
    }

    @Override public boolean isDismounting() { return dismounting; }
    @Override protected String titanName() { return "Armored Titan"; }
    public int getStompCooldownTicks() { return stompCooldownTicks; }
    public int getKickCooldownTicks() { return kickCooldownTicks; }
    public int getHeavyCooldownTicks() { return heavyCooldownTicks; }
    public boolean isBreaching() { return breaching; }
    public void setBreaching(boolean value) { breaching = value; }

    private void setInChargeRecovery(boolean value) {
        inChargeRecovery = value;
        recoveryTicks = value ? 40 : 0;
    }

    @Override
    public void triggerAbility(int ability) {
        if (method_37908().method_8608() || !canAct()) return;
        switch (ability) {
            case 1 -> { if (stompCooldownTicks == 0) { stompCooldownTicks = 60; strike(new HashSet<>(), 15.0F); } }
            case 2 -> { if (kickCooldownTicks == 0) { kickCooldownTicks = 80; strike(new HashSet<>(), 25.0F); } }
            case 3 -> { if (heavyCooldownTicks == 0) { heavyCooldownTicks = 120; strike(new HashSet<>(), 40.0F); } }
            case 4 -> { if (!inChargeRecovery) breaching = true; }
            case 7 -> grabInFront(this);
            default -> { }
        }
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().method_8608()) return;
        if (stompCooldownTicks > 0) stompCooldownTicks--;
        if (kickCooldownTicks > 0) kickCooldownTicks--;
        if (heavyCooldownTicks > 0) heavyCooldownTicks--;
        if (inChargeRecovery && --recoveryTicks <= 0) inChargeRecovery = false;
        if (isPlayerControlled()) {
            if (breaching && !inChargeRecovery && method_5841().method_12789(DATA_IS_SPRINTING)) {
                chargeRunTicks++;
                strike(new HashSet<>(), 10.0F + chargeRunTicks * 0.1F);
            } else if (chargeRunTicks > 0) {
                chargeRunTicks = 0;
                breaching = false;
                setInChargeRecovery(true);
            }
            method_5841().method_12778(DATA_CHARGE_RUN_TICKS, chargeRunTicks);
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

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        super.method_5650(reason);
    }
}

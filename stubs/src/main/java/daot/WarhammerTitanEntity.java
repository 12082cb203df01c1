// Stand-in for Danny's AoT WarhammerTitanEntity: the War Hammer Titan shifter (hammer and guard stance, attack
// cooldown, crystal shell for the shifter, dismount start/cancel, wire restraint count, nape/eye parts, NBT).
package daot;

import java.util.UUID;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2945;
import net.minecraft.class_5132;

public class WarhammerTitanEntity extends ShifterTitanBase {
    private WarhammerTitanNapeEntity napeEntity;
    private WarhammerTitanEyeEntity eyeEntity;
    private CrystalShellWarhammerEntity crystalShell;
    private UUID crystalShellUUID;
    private class_243 crystalShellPos;
    private int attackCooldown;
    private boolean hasHammer = true, armed;

    public WarhammerTitanEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 createAttributes() {
        return titanAttributes(450.0, 25.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
    }

    @Override public boolean isDismounting() { return dismounting; }
    @Override protected String titanName() { return "War Hammer Titan"; }
    public boolean hasHammer() { return hasHammer; }
    public void setHasHammer(boolean value) { hasHammer = value; }
    public void setArmed(boolean value) { armed = value; }
    public int getWireRestraintCount() { return StrwsRestraintTracker.getWireCount(method_5667()); }

    @Override
    public void startDismounting(class_1657 player) {
        super.startDismounting(player); // own override: WarhammerDismountVisibilityMixin injects at its TAIL
    }

    public void cancelDismounting(class_1657 player) {
        setDismounting(false);
    }

    public void spawnCrystalShell(double x, double y, double z, UUID shifter) {
        if (method_37908().method_8608()) return;
        if (crystalShell != null) crystalShell.method_31472();
        crystalShell = new CrystalShellWarhammerEntity(DannysAot.CRYSTAL_SHELL_WARHAMMER, method_37908());
        crystalShell.setPos(x, y, z);
        crystalShell.setShifterUUID(shifter);
        crystalShell.setParentTitanId(method_5628());
        method_37908().method_8649(crystalShell);
        crystalShellUUID = crystalShell.method_5667();
        crystalShellPos = new class_243(x, y, z);
    }

    @Override
    public void spawnHitboxes() {
        if (method_37908().method_8608() || napeEntity != null && napeEntity.method_5805()) return;
        napeEntity = new WarhammerTitanNapeEntity(DannysAot.WARHAMMER_TITAN_NAPE, method_37908());
        eyeEntity = new WarhammerTitanEyeEntity(DannysAot.WARHAMMER_TITAN_EYE, method_37908());
        spawnParts(napeEntity, eyeEntity);
    }

    @Override
    public void onPlayerShift(class_1657 player) {
        super.onPlayerShift(player); // own override: WarhammerWeaponsMixin injects at its TAIL
    }

    @Override
    public void triggerAttack() {
        if (attackCooldown > 0) return;
        super.triggerAttack();
        if (titanAttacking) attackCooldown = hasHammer ? 40 : 30;
    }

    @Override
    public void triggerAbility(int ability) {
        if (method_37908().method_8608() || !canAct()) return;
        if (ability == 1) setArmed(!armed);
        else if (ability == 2) hasHammer = !hasHammer;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (attackCooldown > 0) attackCooldown--;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return super.method_5643(source, armed ? amount * 0.5F : amount);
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

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("HasHammer", hasHammer);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("HasHammer")) hasHammer = nbt.method_10577("HasHammer");
    }
}

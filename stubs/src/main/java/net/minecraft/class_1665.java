// Stand-in for Minecraft's PersistentProjectileEntity (class_1665): arrow-like projectile with damage, critical flag and
// pickup rule. Each server tick it moves along its velocity; the first entity its box meets that method_26958 canHit
// accepts takes damage ("arrow", velocity length x damage, x1.5 critical) and the projectile is discarded.
// No block hits; discarded after 1200 ticks.
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    public class_1666 field_7572 = class_1666.DISALLOWED;
    private double damage = 2.0;
    private boolean critical;

    protected class_1665(class_1299<? extends class_1665> type, class_1937 world) { super(type, world); }

    public void method_7438(double damage) { this.damage = damage; }

    public double getDamage() { return damage; }

    public void method_7439(boolean critical) { this.critical = critical; }

    public boolean isCritical() { return critical; }

    @Override
    public void method_5773() {
        class_243 v = method_18798();
        class_238 swept = method_5829().method_1009(Math.abs(v.field_1352), Math.abs(v.field_1351), Math.abs(v.field_1350));
        super.method_5773();
        if (method_37908().method_8608() || method_31481()) return;
        for (class_1297 target : method_37908().method_8333(this, swept, this::method_26958)) {
            float amount = (float) Math.ceil(v.method_1033() * damage * (critical ? 1.5 : 1.0));
            target.method_5643(method_48923().create("arrow", this, method_24921()), amount);
            method_31472();
            return;
        }
        if (field_6012 >= 1200) method_31472();
    }

    public enum class_1666 { DISALLOWED, field_7592 }
}

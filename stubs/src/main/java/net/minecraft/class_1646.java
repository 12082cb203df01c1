// Stand-in for Minecraft's VillagerEntity (class_1646): villager data (profession); interactMob and tick declared
// here (mixin targets).
package net.minecraft;

public class class_1646 extends class_1296 {
    private class_3850 villagerData = new class_3850(null, 1);

    public class_1646(class_1299<? extends class_1646> type, class_1937 world) { super(type, world); }

    public class_3850 method_7231() { return villagerData; }

    public void method_7195(class_3850 data) { villagerData = data; }

    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    @Override
    public void method_5773() { super.method_5773(); }
}

// Stand-in for Danny's AoT OdmHarness: the ODM gear clipped into a harness (kept as the harness's custom data).
package daot;

import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2487;

public final class OdmHarness {
    public static class_1799 getHarness(class_1657 player) {
        class_1799 legs = player.method_6118(class_1304.field_6172);
        return legs.method_7909() instanceof ODMHarnessItem ? legs : class_1799.field_8037;
    }

    public static class_1799 getGear(class_1799 harness) {
        class_2487 nbt = StackData.read(harness);
        if (harness.method_7960() || !nbt.method_10577("has_gear")) return class_1799.field_8037;
        class_1799 gear = new class_1799(DannysAot.ODM_GEAR);
        ODMGearItem.setGas(gear, nbt.method_10550("gear_gas"));
        return gear;
    }

    public static void setGear(class_1799 harness, class_1799 gear) {
        boolean present = !gear.method_7960() && gear.method_7909() instanceof ODMGearItem;
        int gas = present ? ODMGearItem.getGas(gear) : 0;
        StackData.edit(harness, nbt -> {
            nbt.method_10556("has_gear", present);
            nbt.method_10569("gear_gas", gas);
        });
    }
}

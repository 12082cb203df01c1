// Stand-in for Danny's AoT SyringeItem: a syringe filled with a titan power (power name kept in custom data "power").
package daot;

import java.util.List;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

public class SyringeItem extends class_1792 {
    public SyringeItem(class_1792.class_1793 settings) { super(settings); }

    public static TitanPowerType getStoredPower(class_1799 stack) {
        String name = StackData.read(stack).method_10558("power");
        for (TitanPowerType t : TitanPowerType.values()) if (t.name().equals(name)) return t;
        return null;
    }

    public static void setStoredPower(class_1799 stack, TitanPowerType power) {
        StackData.edit(stack, nbt -> nbt.method_10582("power", power.name()));
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        TitanPowerType power = getStoredPower(stack);
        tooltip.add(class_2561.method_43470(power == null ? "Empty" : "Titan Power: " + power.getDisplayName()));
    }
}

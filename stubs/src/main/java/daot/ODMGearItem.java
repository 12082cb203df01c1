// Stand-in for Danny's AoT ODMGearItem: the ODM gear, worn in the chest slot (using it puts it on); its gas (0..500) is
// kept in the stack's custom data.
package daot;

import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;

public class ODMGearItem extends class_1738 {
    public ODMGearItem(class_1792.class_1793 settings) { super(class_1740.field_7897, class_1738.class_8051.field_41935, settings); }

    public static int getGas(class_1799 stack) {
        class_2487 nbt = StackData.read(stack);
        return nbt.method_10545("gas") ? Math.max(0, Math.min(500, nbt.method_10550("gas"))) : 500;
    }

    public static void setGas(class_1799 stack, int gas) {
        int value = Math.max(0, Math.min(500, gas));
        StackData.edit(stack, nbt -> nbt.method_10569("gas", value));
    }
}

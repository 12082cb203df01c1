// Stand-in for Danny's AoT ODMHarnessItem: leggings-slot harness that carries an ODM gear (see OdmHarness); using it
// puts it on.
package daot;

import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1792;

public class ODMHarnessItem extends class_1738 {
    public ODMHarnessItem(class_1792.class_1793 settings) { super(class_1740.field_7897, class_1738.class_8051.field_41936, settings); }
}

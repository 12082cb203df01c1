// Stand-in for Danny's AoT ODMHarnessItem: leggings-slot harness that carries an ODM gear (see OdmHarness).
package daot;

import net.minecraft.class_1792;

public class ODMHarnessItem extends class_1792 {
    public ODMHarnessItem(class_1792.class_1793 settings) { super(settings); }
}

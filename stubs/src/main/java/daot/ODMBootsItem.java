// Stand-in for Danny's AoT ODMBootsItem: the ODM boots (boots armor, GeckoLib-animated; skin name in DannysAot.ODM_BOOTS_SKIN).
package daot;

import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_6880;

public class ODMBootsItem extends GeoArmorItem {
    public ODMBootsItem(class_6880<class_1741> material, class_1738.class_8051 type, class_1792.class_1793 settings) {
        super(material, type, settings, ODMBootsArmorRenderer::new);
    }
}

// Stand-in for Danny's AoT CloakItem: the Survey Corps cloak (chest armor, GeckoLib-rendered; skin name in DannysAot.CLOAK_SKIN).
// renderAsTitan / titanInMotion are render flags set per frame by the cloak renderer.
package daot;

import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_6880;

public class CloakItem extends GeoArmorItem {
    public static boolean renderAsTitan;
    public static boolean titanInMotion;

    public CloakItem(class_6880<class_1741> material, class_1738.class_8051 type, class_1792.class_1793 settings) {
        super(material, type, settings, CloakRenderer::new);
    }
}

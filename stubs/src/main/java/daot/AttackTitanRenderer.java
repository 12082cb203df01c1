// Stand-in for Danny's AoT AttackTitanRenderer: GeckoLib renderer of the Attack Titan.
package daot;

import net.minecraft.class_5617;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class AttackTitanRenderer extends GeoEntityRenderer<AttackTitanEntity> {
    public AttackTitanRenderer(class_5617.class_5618 context) { super(context, new AttackTitanModel()); }
}

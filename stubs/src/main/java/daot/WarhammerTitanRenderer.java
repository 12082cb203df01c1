// Stand-in for Danny's AoT WarhammerTitanRenderer: GeckoLib renderer of the War Hammer Titan.
package daot;

import net.minecraft.class_5617;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class WarhammerTitanRenderer extends GeoEntityRenderer<WarhammerTitanEntity> {
    public WarhammerTitanRenderer(class_5617.class_5618 context) { super(context, new WarhammerTitanModel()); }
}

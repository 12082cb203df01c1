// Stand-in for Danny's AoT TestShifterTitanRenderer: GeckoLib renderer of the Jaw (test shifter) Titan.
package daot;

import net.minecraft.class_5617;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class TestShifterTitanRenderer extends GeoEntityRenderer<TestShifterTitanEntity> {
    public TestShifterTitanRenderer(class_5617.class_5618 context) { super(context, new TestShifterTitanModel()); }
}

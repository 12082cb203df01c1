// Stand-in for Danny's AoT ODMBootsArmorRenderer: GeckoLib armor renderer of the ODM boots.
package daot;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class ODMBootsArmorRenderer extends GeoArmorRenderer<ODMBootsItem> {
    public ODMBootsArmorRenderer() { super(new ODMBootsArmorModel()); }
}

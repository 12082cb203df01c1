// Stand-in for Danny's AoT CloakRenderer: GeckoLib armor renderer of the cloak; updateModelState picks the model variant
// for the wearer before a render (hood up while sneaking).
package daot;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_572;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class CloakRenderer extends GeoArmorRenderer<CloakItem> {
    public CloakRenderer() { super(new CloakModel()); }

    @Override
    public void prepForRender(class_1297 entity, class_1799 stack, class_1304 slot, class_572<?> baseModel) {
        super.prepForRender(entity, stack, slot, baseModel);
        if (entity instanceof class_1309 living) updateModelState(living, stack);
    }

    public void updateModelState(class_1309 entity, class_1799 stack) {
        CloakItem.renderAsTitan = false;
        CloakItem.titanInMotion = false;
        ((CloakModel) getGeoModel()).currentHoodUp = entity.method_5715();
    }
}

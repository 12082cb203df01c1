// Stand-in for Danny's AoT CartShifterTitanRenderer: GeckoLib renderer of the Cart Titan.
// Generic in T so that the project's subclasses, which extend it raw, see render(CartShifterTitanEntity..) and the erased
// method_3936/method_3933(class_1297..) they override; getAnimatable() is narrowed so the raw view still implements GeoRenderer.
package daot;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class CartShifterTitanRenderer<T extends CartShifterTitanEntity> extends GeoEntityRenderer<T> {
    public CartShifterTitanRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel<>(class_2960.method_60655("dannys-aot", "cart_shifter_titan")));
    }

    @Override
    public T getAnimatable() { return super.getAnimatable(); }

    @Override
    public void render(T entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }
}

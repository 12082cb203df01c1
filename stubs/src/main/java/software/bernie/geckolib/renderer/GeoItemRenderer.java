// Stand-in for GeckoLib's GeoItemRenderer: renders a GeckoLib item stack (runs its controllers; nothing drawn).
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoItemRenderer<T extends class_1792 & GeoAnimatable> implements GeoRenderer<T> {
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected final GeoModel<T> model;
    protected T animatable;
    protected class_1799 currentItemStack;

    public GeoItemRenderer(GeoModel<T> model) { this.model = model; }

    @Override public GeoModel<T> getGeoModel() { return model; }
    @Override public T getAnimatable() { return animatable; }
    @Override public List<GeoRenderLayer<T>> getRenderLayers() { return renderLayers; }
    @Override public long getInstanceId(T animatable) { return GeoItem.getId(currentItemStack); }

    public class_1799 getCurrentItemStack() { return currentItemStack; }

    @SuppressWarnings("unchecked")
    public void renderByItem(class_1799 stack, class_811 transformType, class_4587 poseStack, class_4597 bufferSource,
                             int packedLight, int packedOverlay) {
        this.animatable = (T) stack.method_7909();
        this.currentItemStack = stack;
        // Ignores transformType and packedOverlay and passes a partial tick of 0; GeckoLib keeps
        // the transform type, renders GUI items separately and uses the frame's partial tick.
        defaultRender(poseStack, animatable, bufferSource, null, null, 0, 0, packedLight);
    }
}

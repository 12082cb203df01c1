// Stand-in for GeckoLib's GeoArmorRenderer: a biped model (H5's class_572) that renders a GeckoLib armor item for the
// entity/stack/slot given by prepForRender; its render pass applies slot bone visibility and runs the item's
// controllers. Nothing is drawn.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_630;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoArmorRenderer<T extends class_1792 & GeoItem> extends class_572<class_1309> implements GeoRenderer<T> {
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected final GeoModel<T> model;
    protected T animatable;
    protected class_1297 currentEntity;
    protected class_1799 currentStack;
    protected class_1304 currentSlot;
    protected class_572<?> baseModel;

    public GeoArmorRenderer(GeoModel<T> model) {
        super(new class_630());
        this.model = model;
    }

    @Override public GeoModel<T> getGeoModel() { return model; }
    @Override public T getAnimatable() { return animatable; }
    @Override public List<GeoRenderLayer<T>> getRenderLayers() { return renderLayers; }
    @Override public long getInstanceId(T animatable) { return GeoItem.getId(currentStack) + (currentEntity == null ? 0 : currentEntity.method_5628()); }

    public class_1297 getCurrentEntity() { return currentEntity; }
    public class_1799 getCurrentStack() { return currentStack; }
    public class_1304 getCurrentSlot() { return currentSlot; }

    public GeoArmorRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    @SuppressWarnings("unchecked")
    public void prepForRender(class_1297 entity, class_1799 stack, class_1304 slot, class_572<?> baseModel) {
        this.currentEntity = entity;
        this.currentStack = stack;
        this.animatable = (T) stack.method_7909();
        this.currentSlot = slot;
        this.baseModel = baseModel;
    }

    public GeoBone getBodyBone(GeoModel<T> model) { return model.getBone("armorBody").orElse(null); }

    protected void applyBoneVisibilityBySlot(class_1304 currentSlot) {
        setAllBonesVisible(false);
        GeoBone body = getBodyBone(model);
        // GeckoLib shows the bones of each armor slot again here (head, body with arms, legs,
        // boots); this stub shows only armorBody again, and only for the one slot compared.
        if (body != null && currentSlot == class_1304.field_6174) body.setHidden(false);
    }

    protected void setAllBonesVisible(boolean visible) {
        // Hides or shows every bone the processor has registered; GeckoLib's setAllVisible changes
        // only the armor bones it looked up.
        for (GeoBone bone : model.getAnimationProcessor().getRegisteredBones()) bone.setHidden(!visible);
    }

    @Override
    public void preRender(class_4587 poseStack, T animatable, BakedGeoModel model, class_4597 bufferSource, class_4588 buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        if (!isReRender) applyBoneVisibilityBySlot(currentSlot);
    }

    @Override
    public void method_2828(class_4587 poseStack, class_4588 buffer, int packedLight, int packedOverlay, int colour) {
        if (animatable != null) defaultRender(poseStack, animatable, null, null, buffer, 0, 0, packedLight);
    }
}

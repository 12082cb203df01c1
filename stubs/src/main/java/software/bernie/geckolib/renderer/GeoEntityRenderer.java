// Stand-in for GeckoLib's GeoEntityRenderer: an EntityRenderer whose render pass runs the entity's animation
// controllers (through its GeoModel) and its render layers. Nothing is drawn.
// Subclasses may override render(...) or method_3936(...): method_3936 calls render, render never calls method_3936.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEntityRenderer<T extends class_1297 & GeoAnimatable> extends class_897<T> implements GeoRenderer<T> {
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected final GeoModel<T> model;
    protected T animatable;

    public GeoEntityRenderer(class_5617.class_5618 renderManager, GeoModel<T> model) {
        super(renderManager);
        this.model = model;
    }

    @Override public GeoModel<T> getGeoModel() { return model; }
    @Override public T getAnimatable() { return animatable; }
    @Override public List<GeoRenderLayer<T>> getRenderLayers() { return renderLayers; }
    @Override public long getInstanceId(T animatable) { return animatable.method_5628(); }
    @Override public class_2960 method_3931(T animatable) { return getTextureLocation(animatable); }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    @Override
    public AnimationState<T> createAnimationState(T entity, float partialTick) {
        class_243 v = entity.method_18798();
        // Limb swing and its amount are always 0 here, and moving means a horizontal speed squared
        // above 1.0E-6 (an x speed of 0.01 gives 1.0E-4, so moving); GeckoLib takes limb swing
        // from the living entity's walk animation.
        return new AnimationState<>(entity, 0, 0, partialTick, v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350 > 1.0E-6);
    }

    @Override
    public void method_3936(T entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    public void render(T entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        this.animatable = entity;
        defaultRender(poseStack, entity, bufferSource, null, null, entityYaw, partialTick, packedLight);
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    public boolean shouldRender(T entity, class_4604 frustum, double camX, double camY, double camZ) {
        return super.method_3933(entity, frustum, camX, camY, camZ);
    }

    @Override
    public void preRender(class_4587 poseStack, T animatable, BakedGeoModel model, class_4597 bufferSource, net.minecraft.class_4588 buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        if (!isReRender) applyRotations(animatable, poseStack, animatable.field_6012 + partialTick, animatable.method_36454(), partialTick, 1);
    }

    protected void applyRotations(T animatable, class_4587 poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        // Applies only the 180 - yaw turn (a yaw of 30 gives 150 degrees); GeckoLib's
        // applyRotations also handles shaking, the death fall up to getDeathMaxRotation, and
        // sleeping poses.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(180f - rotationYaw));
    }

    protected float getDeathMaxRotation(T animatable) { return 90f; }
}

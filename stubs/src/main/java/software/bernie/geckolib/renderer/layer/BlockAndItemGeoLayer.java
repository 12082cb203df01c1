// Stand-in for GeckoLib's BlockAndItemGeoLayer: renders the stack a bone holds (asks subclasses per bone).
package software.bernie.geckolib.renderer.layer;

import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;

public class BlockAndItemGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    public BlockAndItemGeoLayer(GeoRenderer<T> renderer) { super(renderer); }

    protected class_1799 getStackForBone(GeoBone bone, T animatable) { return null; }

    protected class_811 getTransformTypeForStack(GeoBone bone, class_1799 stack, T animatable) { return class_811.field_4320; }

    protected void renderStackForBone(class_4587 poseStack, GeoBone bone, class_1799 stack, T animatable, class_4597 bufferSource,
                                      float partialTick, int packedLight, int packedOverlay) {}

    @Override
    public void renderForBone(class_4587 poseStack, T animatable, GeoBone bone, class_1921 renderType, class_4597 bufferSource,
                              class_4588 buffer, float partialTick, int packedLight, int packedOverlay) {
        class_1799 stack = getStackForBone(bone, animatable);
        // Handles only item stacks; GeckoLib also asks getBlockForBone and moves the matrix to the
        // bone before rendering.
        if (stack != null) renderStackForBone(poseStack, bone, stack, animatable, bufferSource, partialTick, packedLight, packedOverlay);
    }
}

/*
 * Renders a ParachuteItem's GeckoLib model as a free-standing object above a villager instead of
 * as a held item. render first records the stack, then hands off to GeckoLib, which asks
 * getInstanceId for the animation key, calls preRender to place the model, and ends with
 * doPostRenderCleanup. The stored stack is the only state these calls share, so it has to be set
 * before super.render runs.
 */
package net.galdelix.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.galdelix.item.ParachuteItem;
import net.galdelix.item.ParachuteItemModel;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

@Environment(EnvType.CLIENT)
public final class VillagerParachuteRenderer extends GeoObjectRenderer<ParachuteItem> {
    /**
     * Holds the empty stack between renders and the villager's stack only while a render is in
     * progress.
     */
    private class_1799 currentStack = class_1799.field_8037;

    public VillagerParachuteRenderer() {
        super(new ParachuteItemModel());
    }

    public class_1799 getCurrentStack() {
        return this.currentStack;
    }

    public void render(class_4587 poseStack, class_1799 stack, class_4597 bufferSource,
            int packedLight, float partialTick) {
        this.currentStack = stack;
        // The cast assumes the caller has already checked that the item is a ParachuteItem, as the
        // layer does; the render type and vertex buffer are passed as null.
        super.render(poseStack, (ParachuteItem)stack.method_7909(), bufferSource,
                null, null, packedLight, partialTick);
    }

    @Override
    public long getInstanceId(ParachuteItem animatable) {
        // Keys animation state to the stack being drawn rather than to the single shared item
        // instance, so each parachute stack animates separately.
        return GeoItem.getId(this.currentStack);
    }

    @Override
    public void preRender(class_4587 poseStack, ParachuteItem animatable, BakedGeoModel model,
            @Nullable class_4597 bufferSource, @Nullable class_4588 buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, int colour) {
        // The matrix is copied before the lift and flip below, so it holds the transform exactly
        // as the layer supplied it.
        this.objectRenderTranslations = new Matrix4f(poseStack.method_23760().method_23761());
        this.scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model,
                isReRender, partialTick, packedLight, packedOverlay);

        // Lift the parachute above the villager's body.
        poseStack.method_46416(0.0F, 1.5F, 0.0F);

        // Flip the model on the X and Y axes so it renders upright.
        poseStack.method_22905(-1.0F, -1.0F, 1.0F);
    }

    @Override
    public void doPostRenderCleanup() {
        super.doPostRenderCleanup();
        // Clearing the stack after each render keeps the next villager from inheriting the
        // previous one's animation id.
        this.currentStack = class_1799.field_8037;
    }
}

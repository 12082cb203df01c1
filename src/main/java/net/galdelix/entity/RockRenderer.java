/*
 * Draws RockEntity through GeckoLib with RockModel, moving the model 10.75 units down on Y while
 * the rock is in pickup state 0 and drawing it without that shift in states 1 and 2.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Environment(EnvType.CLIENT)
public final class RockRenderer extends GeoEntityRenderer<RockEntity> {
    private static final double IDLE_MODEL_Y_OFFSET = -10.75;

    public RockRenderer(class_5617.class_5618 context) {
        super(context, new RockModel());
        this.field_4673 = 4.0f;
    }

    @Override
    public void method_3936(RockEntity entity, float entityYaw, float partialTick, class_4587 poseStack,
                       class_4597 bufferSource, int packedLight) {
        // The optional method_22904 shift sits inside the method_22903 and method_22909 pair,
        // around the GeckoLib draw call.
        poseStack.method_22903();
        if (entity.isAvailableForPickup()) {
            poseStack.method_22904(0.0, IDLE_MODEL_Y_OFFSET, 0.0);
        }
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.method_22909();
    }
}

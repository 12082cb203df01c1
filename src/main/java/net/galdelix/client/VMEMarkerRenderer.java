/*
 * Draws a marker entity's GeckoLib model and then, for each attached hook, a solid black line from
 * the entity's shared hook origin to the hooked block. Lines are added after the model within the
 * same render call, using the pose stack as it stands after the model pass.
 */
package net.galdelix.client;

import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.galdelix.entity.VMEMarkerEntity;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class VMEMarkerRenderer extends GeoEntityRenderer<VMEMarkerEntity> {
    public VMEMarkerRenderer(class_5617.class_5618 context) {
        // DefaultedEntityGeoModel derives the model, texture and animation resources from this
        // single id, so all three must exist under that name.
        super(context, new DefaultedEntityGeoModel<>(class_2960.method_60655("galdelix", "vmegear")));
        this.field_4673 = 0.0f;
    }

    @Override
    public void method_3936(VMEMarkerEntity entity, float entityYaw, float partialTicks,
            class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        super.method_3936(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);

        // Render hook lines if the marker has hooks attached
        renderHookLines(entity, poseStack, bufferSource);
    }

    private void renderHookLines(VMEMarkerEntity entity, class_4587 poseStack, class_4597 bufferSource) {
        // Both lines start from this one origin, so the left and right lines meet at the same
        // point.
        class_243 hookOrigin = entity.getHookOrigin();

        // A hook flag can be set while its position is still null, so both are checked before
        // drawing.
        if (entity.hasLeftHook()) {
            class_2338 leftPos = entity.getLeftHookPos();
            if (leftPos != null) {
                class_243 hookPos = class_243.method_24953(leftPos);
                // The four floats are red, green, blue and alpha: opaque black.
                renderLine(poseStack, bufferSource, hookOrigin, hookPos, 0.0f, 0.0f, 0.0f, 1.0f);
            }
        }

        if (entity.hasRightHook()) {
            class_2338 rightPos = entity.getRightHookPos();
            if (rightPos != null) {
                class_243 hookPos = class_243.method_24953(rightPos);
                renderLine(poseStack, bufferSource, hookOrigin, hookPos, 0.0f, 0.0f, 0.0f, 1.0f);
            }
        }
    }

    private void renderLine(class_4587 poseStack, class_4597 bufferSource,
            class_243 start, class_243 end, float r, float g, float b, float a) {
        class_4588 vertexConsumer = bufferSource.getBuffer(class_1921.field_21695);
        class_4587.class_4665 pose = poseStack.method_23760();

        // Draw a line from start to end relative to current transform
        double dx = end.field_1352 - start.field_1352;
        // Only the offset from start to end is used; the line is drawn from the current
        // transform's origin, not from start's world position. For example, start (1, 2, 3) and
        // end (4, 6, 3) give a second vertex at (3, 4, 0).
        double dy = end.field_1351 - start.field_1351;
        double dz = end.field_1350 - start.field_1350;

        // Each vertex is written as position, then colour, then normal; the same offset vector
        // serves as the normal for both ends.
        vertexConsumer.method_56824(pose, 0.0f, 0.0f, 0.0f)
                .method_22915(r, g, b, a)
                .method_60831(pose, (float) dx, (float) dy, (float) dz);

        vertexConsumer.method_56824(pose, (float) dx, (float) dy, (float) dz)
                .method_22915(r, g, b, a)
                .method_60831(pose, (float) dx, (float) dy, (float) dz);
    }
}

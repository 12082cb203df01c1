/*
 * Client renderer that draws the GeckoLib model scaled by the entity's SIZE_MULTIPLIER, then
 * records camera anchor points from the animated Head and CameraAnchor bones. The anchors are
 * captured after each render call so they follow the current pose. The head anchor is stored as a
 * world position and the overview anchor as an offset from the interpolated entity position, each
 * keyed by entity id and cleared when its bone is missing.
 */
package net.galdelix.entity;

import daot.ShifterHeadCameraAnchor;
import daot.TestShifterCameraAnchor;
import daot.TitanBoneCache;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Environment(EnvType.CLIENT)
public final class RodReissTitanRenderer extends GeoEntityRenderer<RodReissTitanEntity> {
    public RodReissTitanRenderer(class_5617.class_5618 context) {
        super(context, new RodReissTitanModel());
        this.field_4673 = 12.5F;
    }

    @Override
    public void method_3936(RodReissTitanEntity entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // The push and pop limit the scale to this model, so later rendering is not enlarged.
        poseStack.method_22903();
        poseStack.method_22905(RodReissTitanEntity.SIZE_MULTIPLIER, RodReissTitanEntity.SIZE_MULTIPLIER, RodReissTitanEntity.SIZE_MULTIPLIER);
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.method_22909();
        captureCameraAnchors(entity, partialTick);
    }

    /**
     * When both bones are missing, both anchors are cleared and no positions are computed.
     */
    private void captureCameraAnchors(RodReissTitanEntity entity, float partialTick) {
        GeoBone headBone = getGeoModel().getAnimationProcessor().getBone("Head");
        GeoBone overviewBone = getGeoModel().getAnimationProcessor().getBone("CameraAnchor");
        if (headBone == null && overviewBone == null) {
            TestShifterCameraAnchor.clear(entity.method_5628());
            ShifterHeadCameraAnchor.clear(entity.method_5628());
            return;
        }

        class_243 entityPos = entity.method_30950(partialTick);
        // Body yaw is interpolated by partialTick so the anchors line up with the frame just
        // drawn.
        float bodyYaw = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);
        if (headBone != null) {
            class_243 headPosition = scaledBonePosition(headBone, entityPos, bodyYaw);
            TestShifterCameraAnchor.set(entity.method_5628(), headPosition);
        } else {
            TestShifterCameraAnchor.clear(entity.method_5628());
        }

        if (overviewBone != null) {
            class_243 overviewPosition = scaledBonePosition(overviewBone, entityPos, bodyYaw);
            ShifterHeadCameraAnchor.set(entity.method_5628(), overviewPosition.method_1020(entityPos));
        } else {
            ShifterHeadCameraAnchor.clear(entity.method_5628());
        }
    }

    /**
     * Multiplies the bone's offset from the entity by SIZE_MULTIPLIER, the factor render applies
     * to the pose stack. Example: an offset of (0, 1.5, 0.5) becomes (0, 9, 3).
     */
    private class_243 scaledBonePosition(GeoBone bone, class_243 entityPos, float bodyYaw) {
        class_243 bonePosition = TitanBoneCache.getAnimatedBoneWorldPos(bone, entityPos, bodyYaw);
        return entityPos.method_1019(bonePosition.method_1020(entityPos).method_1021(RodReissTitanEntity.SIZE_MULTIPLIER));
    }

    @Override
    protected float getDeathMaxRotation(RodReissTitanEntity animatable) {
        return 0.0F;
    }
}

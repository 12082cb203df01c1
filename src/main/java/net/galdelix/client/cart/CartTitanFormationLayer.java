/*
 * Draws one anatomy stage, skeleton or flesh, over the titan's main body while it transforms. The
 * renderer decides whether the stage is visible. Each call copies the animated body's bone pose
 * onto a separately loaded anatomy model, and renderFormationPass then draws that model with this
 * layer's texture and per-bone scaling.
 */
package net.galdelix.client.cart;

import daot.CartShifterTitanEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

@Environment(EnvType.CLIENT)
final class CartTitanFormationLayer extends GeoRenderLayer<CartShifterTitanEntity> {
    private final CartTitanFormationRenderer formationRenderer;
    private final CartTitanFormationModel formationModel;
    private final CartTitanFormationRenderer.FormationPass pass;

    CartTitanFormationLayer(
        CartTitanFormationRenderer renderer,
        CartTitanFormationRenderer.FormationPass pass,
        String geometryPath,
        String texturePath
    ) {
        super(renderer);
        this.formationRenderer = renderer;
        this.pass = pass;
        this.formationModel = new CartTitanFormationModel(geometryPath, texturePath);
    }

    @Override
    public void render(
        class_4587 poseStack,
        CartShifterTitanEntity animatable,
        BakedGeoModel animatedBody,
        @Nullable class_1921 renderType,
        class_4597 bufferSource,
        @Nullable class_4588 buffer,
        float partialTick,
        int packedLight,
        int packedOverlay
    ) {
        // Both checks read state that the renderer sets only inside its own render call, so
        // outside that call this layer draws nothing.
        if (!this.formationRenderer.isFormationActive() || !this.formationRenderer.hasVisibleAnatomy(this.pass)) {
            return;
        }

        BakedGeoModel anatomy = this.formationModel.getBakedModel(this.formationModel.getModelResource(animatable, this.formationRenderer));
        // The anatomy model takes the body's bone transforms on every call so it moves with the
        // animated body.
        copyAnimatedPose(animatedBody, anatomy);

        // The render type and buffer come from this layer's texture, not from the incoming ones
        // tied to the body.
        class_1921 anatomyType = class_1921.method_23578(this.formationModel.getTextureResource(animatable));
        this.formationRenderer.renderFormationPass(
            this.pass,
            anatomy,
            poseStack,
            bufferSource,
            animatable,
            anatomyType,
            bufferSource.getBuffer(anatomyType),
            partialTick,
            packedLight,
            packedOverlay
        );
    }

    private static void copyAnimatedPose(BakedGeoModel source, BakedGeoModel destination) {
        copyChildren(source, destination.topLevelBones());
    }

    /**
     * Walks the destination tree depth first and looks up each bone by exact name across the whole
     * source model, so the two hierarchies need only share bone names, not structure.
     */
    private static void copyChildren(BakedGeoModel source, Iterable<GeoBone> destinationBones) {
        for (GeoBone destination : destinationBones) {
            GeoBone sourceBone = findMatchingSourceBone(source, destination.getName());
            if (sourceBone != null) {
                destination.updateRotation(sourceBone.getRotX(), sourceBone.getRotY(), sourceBone.getRotZ());
                destination.updatePosition(sourceBone.getPosX(), sourceBone.getPosY(), sourceBone.getPosZ());
                destination.updateScale(sourceBone.getScaleX(), sourceBone.getScaleY(), sourceBone.getScaleZ());
                destination.setHidden(sourceBone.isHidden());
                destination.setChildrenHidden(sourceBone.isHidingChildren());
            } else {
                // An unmatched bone is reset to rest pose, scale 1 and visible, rather than
                // keeping whatever values it last held.
                destination.updateRotation(0.0F, 0.0F, 0.0F);
                destination.updatePosition(0.0F, 0.0F, 0.0F);
                destination.updateScale(1.0F, 1.0F, 1.0F);
                destination.setHidden(false);
                destination.setChildrenHidden(false);
            }

            // Recursion runs in both branches, so children of an unmatched bone can still follow
            // matching body bones.
            copyChildren(source, destination.getChildBones());
        }
    }

    @Nullable
    private static GeoBone findMatchingSourceBone(BakedGeoModel source, String name) {
        return source.getBone(name).orElse(null);
    }
}

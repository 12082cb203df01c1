/*
 * Draws one transformation stage, skeleton or flesh, of the Beast Titan as a GeckoLib layer over
 * the animated body. Each frame it first asks the owning formation renderer whether the stage
 * should show. If it should, it copies the body's current bone pose by name onto a separate stage
 * model. It then hands that model back to the renderer's renderFormationPass with a render type
 * built from the spawning texture.
 */
package net.galdelix.client.beast;

import daot.BeastTitanEntity;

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
final class BeastTitanFormationLayer extends GeoRenderLayer<BeastTitanEntity> {
    private final BeastTitanFormationRenderer formationRenderer;
    private final BeastTitanFormationModel formationModel;
    private final BeastTitanFormationRenderer.FormationPass pass;

    BeastTitanFormationLayer(BeastTitanFormationRenderer renderer, BeastTitanFormationRenderer.FormationPass pass, String geometryPath) {
        super(renderer);
        this.formationRenderer = renderer;
        this.pass = pass;
        // Each layer gets its own model over its own geometry file, so the skeleton and flesh
        // poses are written to separate models.
        this.formationModel = new BeastTitanFormationModel(geometryPath);
    }

    @Override
    public void render(class_4587 poseStack, BeastTitanEntity animatable, BakedGeoModel animatedBody, @Nullable class_1921 renderType, class_4597 bufferSource, @Nullable class_4588 buffer, float partialTick, int packedLight, int packedOverlay) {
        // Only draw while the transformation is running and this pass has something visible.
        if (!this.formationRenderer.isFormationActive() || !this.formationRenderer.hasVisibleAnatomy(this.pass)) {
            return;
        }

        // Copy the full animated hierarchy so connected children cannot be left in identity pose.
        BakedGeoModel anatomy = this.formationModel.getBakedModel(this.formationModel.getModelResource(animatable, this.formationRenderer));
        BeastTitanFormationLayer.copyAnimatedPose(animatedBody, anatomy);
        // The anatomy uses its own texture, so a buffer for that render type is fetched from
        // bufferSource instead of reusing the buffer parameter.
        class_1921 anatomyType = class_1921.method_23578(BeastTitanFormationModel.SPAWNING_TEXTURE);
        this.formationRenderer.renderFormationPass(pass, anatomy, poseStack, bufferSource, animatable, anatomyType, bufferSource.getBuffer(anatomyType), partialTick, packedLight, packedOverlay);
    }

    private static void copyAnimatedPose(BakedGeoModel source, BakedGeoModel destination) {
        // Walks the destination hierarchy from its top-level bones and only looks source bones up
        // by name, so the two hierarchies need not share a shape.
        BeastTitanFormationLayer.copyChildren(source, destination.topLevelBones());
    }

    private static void copyChildren(BakedGeoModel source, Iterable<GeoBone> destinationBones) {
        for (GeoBone destination : destinationBones) {
            var sourceBone = BeastTitanFormationLayer.findMatchingSourceBone(source, destination.getName());
            if (sourceBone != null) {
                // Rotation, position and scale are all copied so a stage bone lines up with the
                // body bone of the same name.
                destination.updateRotation(sourceBone.getRotX(), sourceBone.getRotY(), sourceBone.getRotZ());
                destination.updatePosition(sourceBone.getPosX(), sourceBone.getPosY(), sourceBone.getPosZ());
                destination.updateScale(sourceBone.getScaleX(), sourceBone.getScaleY(), sourceBone.getScaleZ());
            } else {
                // Bones without a matching animated bone are reset to the identity pose.
                destination.updateRotation(0.0F, 0.0F, 0.0F);
                destination.updatePosition(0.0F, 0.0F, 0.0F);
                destination.updateScale(1.0F, 1.0F, 1.0F);
            }
            // Recursion runs for matched and unmatched bones alike, so children of an unmatched
            // bone can still pick up their own animated pose.
            BeastTitanFormationLayer.copyChildren(source, destination.getChildBones());
        }
    }

    private static @Nullable GeoBone findMatchingSourceBone(BakedGeoModel source, String name) {
        GeoBone exact = source.getBone(name).orElse(null);
        // An exact match wins; otherwise "hand_l2", for example, falls back to "hand_l" by
        // dropping the last character, and any other missing name yields null.
        if (exact != null) return exact;

        // _l2 bones have no channel of their own and follow the matching _l bone.
        return name.endsWith("_l2")
                ? source.getBone(name.substring(0, name.length() - 1)).orElse(null)
                : null;
    }
}

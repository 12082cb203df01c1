/*
 * While the entity is transforming, each bone grows from a speck to full size in its own order.
 * render turns the entity's transformation ticks into a 0..1 progress and draws the body as the
 * FINAL_BODY pass. During that draw the two layers call renderFormationPass, which switches
 * activePass and re-renders their geometry. renderRecursively scales each bone's cubes by
 * revealAmount for the current pass. The three fields are per-frame state that render sets before
 * drawing and clears afterwards.
 */
package net.galdelix.client.beast;

import daot.BeastTitanEntity;
import daot.BeastTitanRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_5617;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Render-only presentation of the Beast Titan's body forming during its transformation.
 *
 * <p>Each body bone reveals in skeleton, flesh and final-body stages, ordered by bone. The _l2
 * arm/hand bones share the order of their _l counterparts so both arms appear together.</p>
 */
@Environment(EnvType.CLIENT)
public final class BeastTitanFormationRenderer extends BeastTitanRenderer {
    /**
     * Progress is (100 - getTransformationTicks() + partialTick) / 100, clamped; 50 ticks with
     * partialTick 0.5 gives 0.505.
     */
    private static final float TRANSFORMATION_DURATION_TICKS = 100.0F;

    /**
     * Smallest cube scale for a drawn bone, so a barely revealed bone is a speck rather than
     * nothing.
     */
    private static final float MIN_VISIBLE_SCALE = 0.025F;
    /**
     * With the largest order 0.84, every bone reaches full reveal exactly when the phase hits 1.
     */
    private static final float WAVE_SOFTNESS = 0.16F;

    private boolean formationActive;
    private float formationProgress = 1.0F;
    private FormationPass activePass = FormationPass.FINAL_BODY;

    public BeastTitanFormationRenderer(class_5617.class_5618 context) {
        super(context);
        super.addRenderLayer(new BeastTitanFormationLayer(this, FormationPass.SKELETON, "geo/beast_skeleton.geo.json"));
        super.addRenderLayer(new BeastTitanFormationLayer(this, FormationPass.FLESH, "geo/beast_flesh.geo.json"));
    }

    @Override
    public void render(BeastTitanEntity entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        this.formationActive = entity.isTransforming();
        this.formationProgress = this.formationActive ? class_3532.method_15363(
                (TRANSFORMATION_DURATION_TICKS - entity.getTransformationTicks() + partialTick) / TRANSFORMATION_DURATION_TICKS, 0.0F, 1.0F)
                : 1.0F;
        // The body is always the final-body pass; layers change the pass only for their own
        // re-render.
        this.activePass = FormationPass.FINAL_BODY;
        try {
            super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        } finally {
            // Reset the per-frame formation state.
            this.activePass = FormationPass.FINAL_BODY;
            this.formationActive = false;
            this.formationProgress = 1.0F;
        }
    }

    @Override
    public boolean shouldRender(BeastTitanEntity entity, class_4604 frustum, double camX, double camY, double camZ) {
        // Keep rendering for the whole transformation so the formation layers stay visible.
        return entity.isTransforming() || super.shouldRender(entity, frustum, camX, camY, camZ);
    }

    @Override
    public void renderRecursively(class_4587 poseStack, BeastTitanEntity animatable, GeoBone bone, class_1921 renderType, class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        if (!this.formationActive) {
            super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
            return;
        }

        poseStack.method_22903();

        RenderUtil.prepMatrixForBone(poseStack, bone);

        // Layers re-enter with a texture-specific consumer; their base buffer must not be replaced.
        buffer = checkAndRefreshBuffer(isReRender, buffer, bufferSource, renderType);
        // Bones at or below 0.001 skip their cubes, but their children are still visited.
        float amount = this.formationActive ? this.revealAmount(this.activePass, bone.getName()) : 1.0F;
        if (amount > 0.001F && !this.isFormationOnlyBoneHidden(bone.getName())) {
            // Maps amount linearly onto MIN_VISIBLE_SCALE..1; amount 0.5 gives 0.025 + 0.975 * 0.5
            // = 0.5125.
            float cubeScale = MIN_VISIBLE_SCALE + (1.0F - MIN_VISIBLE_SCALE) * amount;
            poseStack.method_22903();
            // Scaling between the two pivot translations shrinks cubes toward the bone's pivot,
            // and the inner push/pop keeps that scale off the children.
            RenderUtil.translateToPivotPoint(poseStack, bone);
            poseStack.method_22905(cubeScale, cubeScale, cubeScale);
            RenderUtil.translateAwayFromPivotPoint(poseStack, bone);
            this.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
            poseStack.method_22909();
        }

        // Layers run only on the first pass, so a layer's re-render through renderFormationPass
        // does not trigger the layers again.
        if (!isReRender) this.applyRenderLayersForBone(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick, packedLight, packedOverlay);
        this.renderChildBones(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);

        poseStack.method_22909();
    }

    boolean isFormationActive() {
        return this.formationActive;
    }

    /**
     * Pre-check the layer makes before copying poses; FINAL_BODY returns false because no layer
     * draws that pass.
     */
    boolean hasVisibleAnatomy(FormationPass pass) {
        return switch (pass) {
            case SKELETON -> this.formationProgress < 0.78F;
            case FLESH -> this.formationProgress > 0.18F && this.formationProgress < 1.0F;
            case FINAL_BODY -> false;
        };
    }

    void renderFormationPass(FormationPass pass, BakedGeoModel model, class_4587 poseStack, class_4597 bufferSource, BeastTitanEntity animatable, class_1921 renderType, class_4588 buffer, float partialTick, int packedLight, int packedOverlay) {
        // Restoring in finally lets the body draw continue as FINAL_BODY after the layer returns,
        // even on an exception.
        FormationPass previousPass = this.activePass;
        this.activePass = pass;
        try {
            this.reRender(model, poseStack, bufferSource, animatable, renderType, buffer, partialTick, packedLight, packedOverlay, -1);
        } finally {
            this.activePass = previousPass;
        }
    }

    private float revealAmount(FormationPass pass, String boneName) {
        // Rock bones never appear in the formation stages.
        if (isRockBone(boneName)) return 0.0F;

        float order = formationOrder(boneName);
        // The stage windows overlap (0-0.42, 0.22-0.76, 0.58-0.98), so one bone can be part
        // skeleton and part flesh.
        float skeleton = revealWave(this.formationProgress, 0.0F, 0.42F, order);
        float muscle = revealWave(this.formationProgress, 0.22F, 0.76F, order);
        float skin = revealWave(this.formationProgress, 0.58F, 0.98F, order);

        // Each stage fades out as the next one is revealed.
        return switch (pass) {
            // At progress 0.505 for head (order 0.13), skeleton and muscle are both 1 and skin is
            // 0, so SKELETON gives 0 and FLESH gives 1.
            case SKELETON -> skeleton * (1.0F - muscle);
            case FLESH -> muscle * (1.0F - skin);
            case FINAL_BODY -> skin;
        };
    }

    private static float revealWave(float progress, float start, float end, float order) {
        float phase = class_3532.method_15363((progress - start) / (end - start), 0.0F, 1.0F);
        // Each bone starts at its own order offset and eases in with a smoothstep.
        float local = class_3532.method_15363((phase - order) / WAVE_SOFTNESS, 0.0F, 1.0F);
        // Smoothstep 3t^2 - 2t^3: phase 0.5 with order 0.42 gives local 0.5 and a result of 0.5.
        return local * local * (3.0F - 2.0F * local);
    }

    private static float formationOrder(String name) {
        // "arm_l2" becomes "arm_l" and gets 0.27; unlisted names fall back to 0.35.
        String normalized = normalizeLeftFleshName(name);
        return switch (normalized) {
            case "upper_up", "nape_hitbox" -> 0.0F;
            case "up_up" -> 0.10F;
            case "head" -> 0.13F;
            case "up" -> 0.22F;
            case "arm_l", "arm_r" -> 0.27F;
            case "main" -> 0.34F;
            case "leg_l", "leg_r" -> 0.43F;
            case "forearm_l", "forearm_r" -> 0.50F;
            case "leg2_l", "leg2_r" -> 0.62F;
            case "hand_l", "hand_r" -> 0.70F;
            case "mouth", "beard", "right_ear", "left_ear",
                 "whiteeyes", "redeyes", "noeyes", "eye_hitbox" -> 0.78F;
            case "heel_l", "heel_r" -> 0.82F;
            case "fingers_l", "fingers_r", "thumb_l", "thumb_r" -> 0.83F;
            case "fingers2_l", "fingers2_r", "thumb2_l", "thumb2_r" -> 0.84F;
            default -> 0.35F;
        };
    }

    private boolean isFormationOnlyBoneHidden(String name) {
        return this.formationActive
                && this.activePass == FormationPass.FINAL_BODY
                && isRockBone(name);
    }

    private static boolean isRockBone(String name) {
        return name.startsWith("rock");
    }

    private static String normalizeLeftFleshName(String name) {
        return name.endsWith("_l2") ? name.substring(0, name.length() - 1) : name;
    }

    enum FormationPass { SKELETON, FLESH, FINAL_BODY }
}

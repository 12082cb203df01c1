/*
 * Extends the titan renderer so a transforming entity assembles in three stages: skeleton, flesh,
 * then the final body. render turns the remaining transformation ticks into a progress value and
 * keeps it, with the active pass, in fields that the two layers and renderCubesOfBone read during
 * that call. Each bone's cubes are then scaled by a reveal amount built from progress, pass and a
 * per-bone order.
 */
package net.galdelix.client.cart;

import daot.CartShifterTitanEntity;
import daot.CartShifterTitanRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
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

@Environment(EnvType.CLIENT)
public final class CartTitanFormationRenderer extends CartShifterTitanRenderer {
    private static final float TRANSFORMATION_DURATION_TICKS = 100.0F;
    /**
     * Once a bone starts revealing it is drawn at least this large, never at zero size.
     */
    private static final float MIN_VISIBLE_SCALE = 0.025F;
    /**
     * Phase width over which one bone ramps from hidden to full.
     */
    private static final float WAVE_SOFTNESS = 0.16F;

    /**
     * These three fields hold meaning only during render, whose finally block resets them, so
     * other callers see inactive formation and full progress.
     */
    private boolean formationActive;
    private float formationProgress = 1.0F;
    private FormationPass activePass = FormationPass.FINAL_BODY;

    public CartTitanFormationRenderer(class_5617.class_5618 context) {
        super(context);
        addRenderLayer(new CartTitanFormationLayer(
            this,
            FormationPass.SKELETON,
            "geo/cart_skeleton.geo.json",
            "textures/entity/cart_skeleton.png"
        ));
        addRenderLayer(new CartTitanFormationLayer(
            this,
            FormationPass.FLESH,
            "geo/cart_muscle.geo.json",
            "textures/entity/cart_muscle.png"
        ));
    }

    @Override
    public void render(
        CartShifterTitanEntity entity,
        float entityYaw,
        float partialTick,
        class_4587 poseStack,
        class_4597 bufferSource,
        int packedLight
    ) {
        this.formationActive = entity.isTransforming();
        // Example: 60 ticks left and partialTick 0.5 give (100 - 60 + 0.5) / 100 = 0.405 before
        // method_15363 with bounds 0 and 1; the ratio grows as the tick count falls.
        this.formationProgress = this.formationActive
            ? class_3532.method_15363((TRANSFORMATION_DURATION_TICKS - entity.getTransformationTicks() + partialTick) / TRANSFORMATION_DURATION_TICKS, 0.0F, 1.0F)
            : 1.0F;
        this.activePass = FormationPass.FINAL_BODY;
        try {
            super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        } finally {
            this.activePass = FormationPass.FINAL_BODY;
            this.formationActive = false;
            this.formationProgress = 1.0F;
        }
    }

    public boolean shouldRender(CartShifterTitanEntity entity, class_4604 frustum, double camX, double camY, double camZ) {
        // Keeps a transforming entity drawn even when the inherited check would reject it; calling
        // super avoids looping back through the override below.
        return entity.isTransforming() || super.method_3933(entity, frustum, camX, camY, camZ);
    }

    @Override
    public void renderCubesOfBone(
        class_4587 poseStack,
        GeoBone bone,
        class_4588 buffer,
        int packedLight,
        int packedOverlay,
        int colour
    ) {
        if (!this.formationActive) {
            super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
            return;
        }

        float amount = revealAmount(this.activePass, bone.getName());
        // Near-zero bones draw nothing; otherwise amount 0.5 gives cube scale 0.025 + 0.975 * 0.5
        // = 0.5125.
        if (amount <= 0.001F) {
            return;
        }

        float cubeScale = MIN_VISIBLE_SCALE + (1.0F - MIN_VISIBLE_SCALE) * amount;
        poseStack.method_22903();
        try {
            // Scaling between the moves to and away from the pivot centres the shrink on the
            // bone's pivot, and the finally block runs method_22909 even if drawing throws.
            RenderUtil.translateToPivotPoint(poseStack, bone);
            poseStack.method_22905(cubeScale, cubeScale, cubeScale);
            RenderUtil.translateAwayFromPivotPoint(poseStack, bone);
            super.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        } finally {
            poseStack.method_22909();
        }
    }

    boolean isFormationActive() {
        return this.formationActive;
    }

    boolean hasVisibleAnatomy(FormationPass pass) {
        return switch (pass) {
            // These thresholds gate whole layers, and bones inside a visible layer can still be
            // skipped by revealAmount. At progress 1 both anatomy passes are off.
            case SKELETON -> this.formationProgress < 0.78F;
            case FLESH -> this.formationProgress > 0.18F && this.formationProgress < 1.0F;
            case FINAL_BODY -> false;
        };
    }

    void renderFormationPass(
        FormationPass pass,
        BakedGeoModel model,
        class_4587 poseStack,
        class_4597 bufferSource,
        CartShifterTitanEntity animatable,
        class_1921 renderType,
        class_4588 buffer,
        float partialTick,
        int packedLight,
        int packedOverlay
    ) {
        // Restoring in finally returns the main render to FINAL_BODY even if reRender throws.
        FormationPass previousPass = this.activePass;
        this.activePass = pass;
        try {
            this.reRender(model, poseStack, bufferSource, animatable, renderType, buffer, partialTick, packedLight, packedOverlay, -1);
        } finally {
            this.activePass = previousPass;
        }
    }

    private float revealAmount(FormationPass pass, String boneName) {
        float order = formationOrder(boneName);
        // Skeleton spans progress 0 to 0.42, muscle 0.22 to 0.76 and skin 0.58 to 0.98;
        // multiplying by one minus the next wave makes each stage shrink as the following one
        // grows.
        float skeleton = revealWave(this.formationProgress, 0.0F, 0.42F, order);
        float muscle = revealWave(this.formationProgress, 0.22F, 0.76F, order);
        float skin = revealWave(this.formationProgress, 0.58F, 0.98F, order);
        return switch (pass) {
            case SKELETON -> skeleton * (1.0F - muscle);
            case FLESH -> muscle * (1.0F - skin);
            case FINAL_BODY -> skin;
        };
    }

    private static float revealWave(float progress, float start, float end, float order) {
        // Example: span 0 to 0.42 and progress 0.21 give phase 0.5; order 0.40 gives local 0.625
        // and a result of 0.625 * 0.625 * 1.75 ≈ 0.684.
        float phase = class_3532.method_15363((progress - start) / (end - start), 0.0F, 1.0F);
        float local = class_3532.method_15363((phase - order) / WAVE_SOFTNESS, 0.0F, 1.0F);
        return local * local * (3.0F - 2.0F * local);
    }

    /**
     * Lower values reveal earlier in every wave; unlisted names get 0.84, and 0.84 plus
     * WAVE_SOFTNESS 0.16 ends exactly at phase 1.
     */
    private static float formationOrder(String name) {
        return switch (name) {
            case "neck", "nape_hitbox" -> 0.00F;
            case "up3" -> 0.10F;
            case "head", "head2" -> 0.13F;
            case "up2" -> 0.22F;
            case "lefthand", "righthand" -> 0.27F;
            case "up" -> 0.34F;
            case "body" -> 0.40F;
            case "leftleg", "rightleg" -> 0.43F;
            case "lefthand2", "righthand2" -> 0.50F;
            case "leftleg2", "rightleg2" -> 0.62F;
            case "lefthand3", "righthand3" -> 0.70F;
            case "group", "eye_hitbox", "mouth_grab" -> 0.78F;
            case "leftleg3", "rightleg3" -> 0.84F;
            default -> 0.84F;
        };
    }

    @Override
    public void method_3936(class_1297 entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // The cast makes any other entity type raise ClassCastException.
        render((CartShifterTitanEntity) entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public boolean method_3933(class_1297 entity, class_4604 frustum, double camX, double camY, double camZ) {
        return shouldRender((CartShifterTitanEntity) entity, frustum, camX, camY, camZ);
    }

    enum FormationPass {
        SKELETON,
        FLESH,
        FINAL_BODY
    }
}

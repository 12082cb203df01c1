package net.galdelix.entity;

import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_5617;
import net.minecraft.class_7833;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders {@link WarhammerArrowEntity} using arrow.geo.json.
 *
 * The GeoModel is anonymous. The three file paths are:
 *   geo/warhammer_weapons/arrow.geo.json
 *   textures/entity/warhammertitan.png
 *   animations/warhammer_arrow.animation.json
 */
public final class WarhammerArrowRenderer extends GeoEntityRenderer<WarhammerArrowEntity> {

    public WarhammerArrowRenderer(class_5617.class_5618 context) {
        super(context, new GeoModel<>() {

            @Override
            public class_2960 getModelResource(WarhammerArrowEntity e) {
                return class_2960.method_60655("galdelix", "geo/warhammer_weapons/arrow.geo.json");
            }

            @Override
            public class_2960 getTextureResource(WarhammerArrowEntity e) {
                // The texture comes from the "dannys-aot" namespace and is shared with the
                // warhammer titan. The model and animation come from "galdelix".
                return class_2960.method_60655("dannys-aot", "textures/entity/warhammertitan.png");
            }

            @Override
            public class_2960 getAnimationResource(WarhammerArrowEntity e) {
                return class_2960.method_60655("galdelix", "animations/warhammer_arrow.animation.json");
            }
        });
        // No shadow.
        this.field_4673 = 0.0F;
    }

    /**
     * The base rotation is replaced entirely. Only the two rotations and the scale below are
     * applied.
     */
    @Override
    protected void applyRotations(WarhammerArrowEntity entity, class_4587 poseStack,
                                  float ageInTicks, float yaw, float partialTick, float scaleFactor) {
        // Point the arrow head in the direction of travel by applying
        // the smoothed yaw and a vertical pitch tilt from the entity's angles.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(
                class_3532.method_16439(partialTick, entity.field_5982, entity.method_36454())));
        // Yaw and pitch are interpolated from last tick's values by partialTick. The 90-degree
        // offset means level flight (pitch 0) gives a 90-degree X rotation, and pitch 30 gives 60.
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(
                90.0F - class_3532.method_16439(partialTick, entity.field_6004, entity.method_36455())));
        // Scale the model down
        poseStack.method_22905(0.32F, 0.32F, 0.32F);
    }
}

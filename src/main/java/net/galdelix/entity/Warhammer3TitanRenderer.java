/*
 * Renders the third Warhammer titan with its own model and reuses the static sync routine of
 * Warhammer2TitanRenderer. It passes this renderer's model, so bone lookups use this variant's
 * bones.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Renders the third Warhammer titan variant; its hitbox bones sync as the second variant's do. */
@Environment(EnvType.CLIENT)
public class Warhammer3TitanRenderer extends GeoEntityRenderer<Warhammer3TitanEntity> {

    public Warhammer3TitanRenderer(class_5617.class_5618 renderManager) {
        super(renderManager, new Warhammer3TitanModel());
        field_4673 = 2.0F;
    }

    @Override
    public void method_3936(Warhammer3TitanEntity entity,
                       float entityYaw,
                       float partialTick,
                       class_4587 poseStack,
                       class_4597 bufferSource,
                       int packedLight) {
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // Runs after the super render, so the synced bones come from the pose just rendered.
        Warhammer2TitanRenderer.syncHitboxBones(getGeoModel(), entity, partialTick);
    }
}

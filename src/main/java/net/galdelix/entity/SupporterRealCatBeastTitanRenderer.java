/*
 * Draws the titan model 16.5 times larger than its base size, then uses the animated head bone to
 * work out world positions for a camera anchor and for nape and eye hitboxes. render scales the
 * pose stack around the parent render and calls syncScaledAnchors once the stack is restored.
 * syncScaledAnchors always updates the camera anchor. For titans within 64 blocks of the local
 * player, it also moves the client's nape and eye entities and sends their positions to the
 * server. Sends are limited to one per entity per world tick, using a static map shared by every
 * instance of this renderer.
 */
package net.galdelix.entity;

import daot.AttackTitanEyeEntity;
import daot.AttackTitanNapeEntity;
import daot.TestShifterCameraAnchor;
import daot.TestShifterTitanEntity;
import daot.TestShifterTitanRenderer;
import daot.TitanBoneCache;
import daot.network.HitboxBoneSyncPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_5617;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

@Environment(EnvType.CLIENT)
public final class SupporterRealCatBeastTitanRenderer extends TestShifterTitanRenderer {
    /**
     * Used for both the pose-stack scale in render and the bone offset stretch in
     * scaleBonePosition. Both must use the same value, or the anchors drift away from the drawn
     * head.
     */
    private static final double MODEL_SCALE = 16.5D;
    // Entity id -> world tick of the last hitbox sync sent for it
    private static final Map<Integer, Long> LAST_SEND_TICK = new HashMap<>();

    /**
     * Returned by getGeoModel, so the parent render and the head bone lookup in syncScaledAnchors
     * share one model and animation processor.
     */
    private final SupporterRealCatBeastTitanModel realCatModel = new SupporterRealCatBeastTitanModel();

    public SupporterRealCatBeastTitanRenderer(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 3.0F;
    }

    public GeoModel<TestShifterTitanEntity> getGeoModel() {
        return this.realCatModel;
    }

    public List<GeoRenderLayer<TestShifterTitanEntity>> getRenderLayers() {
        return List.of();
    }

    @Override
    public void render(TestShifterTitanEntity animatable, float entityYaw, float partialTick, class_4587 poseStack,
            class_4597 bufferSource, int packedLight) {
        // The scale sits between the two stack calls, so only this titan's draw is enlarged. Later
        // entities are not affected.
        poseStack.method_22903();
        poseStack.method_22905((float) MODEL_SCALE, (float) MODEL_SCALE, (float) MODEL_SCALE);
        super.render(animatable, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.method_22909();
        // Runs after the stack is restored. It works in world coordinates and applies MODEL_SCALE
        // itself, so it does not depend on the pose stack.
        syncScaledAnchors(animatable, partialTick);
    }

    public boolean shouldRender(TestShifterTitanEntity livingEntity, class_4604 camera, double camX, double camY, double camZ) {
        class_310 client = class_310.method_1551();
        // Always render the titan the local player is riding
        if (client.field_1724 != null && client.field_1724.method_5854() == livingEntity) {
            return true;
        }
        // For every other titan, the result comes from the parent's visibility check.
        return super.method_3933(livingEntity, camera, camX, camY, camZ);
    }

    private void syncScaledAnchors(TestShifterTitanEntity entity, float partialTick) {
        GeoBone head = this.getGeoModel().getAnimationProcessor().getBone("head");
        // Without a head bone there is nothing to anchor to. The stale anchor is cleared and no
        // hitbox sync is sent.
        if (head == null) {
            TestShifterCameraAnchor.clear(entity.method_5628());
            return;
        }

        class_243 entityPos = entity.method_30950(partialTick);
        // Body yaw is interpolated by partialTick between the two yaw fields, so the anchors
        // follow the smoothed pose that is drawn.
        float bodyYaw = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);
        // The bone's world position is computed at base model size. scaleBonePosition then
        // stretches its offset from the entity by MODEL_SCALE.
        class_243 headPos = scaleBonePosition(
                entityPos,
                TitanBoneCache.getAnimatedBoneWorldPos(head, entityPos, bodyYaw)
        );
        TestShifterCameraAnchor.set(entity.method_5628(), headPos);

        class_310 client = class_310.method_1551();
        // The limit compares against 64 squared (4096). Farther titans update only their camera
        // anchor.
        if (client.field_1724 == null || client.field_1687 == null || client.field_1724.method_5858(entity) > 64.0D * 64.0D) {
            return;
        }

        // Send at most one sync per entity per world tick
        long currentTick = entity.method_37908().method_8510();
        // The Long.MIN_VALUE default means the first frame for an entity always sends. Later
        // frames in the same tick return early.
        long lastTick = LAST_SEND_TICK.getOrDefault(entity.method_5628(), Long.MIN_VALUE);
        if (lastTick == currentTick) {
            return;
        }
        LAST_SEND_TICK.put(entity.method_5628(), currentTick);

        double yawRadians = Math.toRadians(bodyYaw);
        // Unit vector along the body's facing on the ground plane. Yaw 0 gives (0, 0, 1); yaw 90
        // gives (-1, 0, 0).
        class_243 forward = new class_243(-Math.sin(yawRadians), 0.0D, Math.cos(yawRadians));
        // The nape sits 0.90 behind and 0.20 above the head, and the eye sits 0.65 ahead and 0.30
        // above. Example: head at (10, 50, 10) with yaw 0 gives nape (10, 50.2, 9.1) and eye (10,
        // 50.3, 10.65).
        class_243 naPos = headPos.method_1020(forward.method_1021(0.90D)).method_1031(0.0D, 0.20D, 0.0D);
        class_243 eyePos = headPos.method_1019(forward.method_1021(0.65D)).method_1031(0.0D, 0.30D, 0.0D);

        // The local nape and eye entities are moved at once, so client hitboxes match the drawn
        // head without waiting for the server.
        AttackTitanNapeEntity clientNape = AttackTitanNapeEntity.getClientInstance(entity.method_5628());
        if (clientNape != null) {
            clientNape.setRendererPosition(naPos.field_1352, naPos.field_1351, naPos.field_1350);
        }
        AttackTitanEyeEntity clientEye = AttackTitanEyeEntity.getClientInstance(entity.method_5628());
        if (clientEye != null) {
            clientEye.setRendererPosition(eyePos.field_1352, eyePos.field_1351, eyePos.field_1350);
        }

        ClientPlayNetworking.send(new HitboxBoneSyncPayload(
                entity.method_5628(),
                naPos.field_1352, naPos.field_1351, naPos.field_1350,
                eyePos.field_1352, eyePos.field_1351, eyePos.field_1350
        ));
    }

    /**
     * Computes entity + (bone - entity) * 16.5. Example: entity at (0, 64, 0) and bone at (0, 66,
     * 0.1) give (0, 97, 1.65).
     */
    private static class_243 scaleBonePosition(class_243 entityPos, class_243 bonePos) {
        return entityPos.method_1019(bonePos.method_1020(entityPos).method_1021(MODEL_SCALE));
    }

}

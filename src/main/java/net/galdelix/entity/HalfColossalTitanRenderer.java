/*
 * Draws HalfColossalTitanEntity with its GeckoLib model, then publishes hitbox positions from that
 * frame. At most once per world tick per entity, and only within 256 blocks of the local player,
 * it works out two points. The nape point comes from the interpolated position and yaw, and the
 * eye point from the animated eye_hitbox bone. It then moves the client nape and eye entities
 * there and sends both points in a HitboxBoneSyncPayload. Death rotation is turned off.
 */
package net.galdelix.entity;

import daot.ColossalTitanEyeEntity;
import daot.ColossalTitanNapeEntity;
import daot.TitanBoneCache;
import daot.network.HitboxBoneSyncPayload;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Environment(EnvType.CLIENT)
public class HalfColossalTitanRenderer extends GeoEntityRenderer<HalfColossalTitanEntity> {
    /**
     * Last world tick each entity's hitbox-bone positions were sent; rendering
     * can run several times per tick, so at most one update is sent per tick.
     */
    private static final Map<Integer, Long> LAST_SEND_TICK = new HashMap<>();

    public HalfColossalTitanRenderer(class_5617.class_5618 context) {
        super(context, new HalfColossalTitanModel());
        field_4673 = 4.0f;
    }

    @Override
    public void method_3936(HalfColossalTitanEntity entity, float entityYaw, float partialTick,
            class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // Rendering first lets the model animate its bones for this frame before the eye bone is
        // read.
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        syncHitboxBones(entity, partialTick);
    }

    private void syncHitboxBones(HalfColossalTitanEntity entity, float partialTick) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) {
            return;
        }
        // The tick is recorded before the distance check, so an out-of-range entity is also
        // checked only once per tick.
        long tick = entity.method_37908().method_8510();
        Long lastTick = LAST_SEND_TICK.get(entity.method_5628());
        if (lastTick != null && lastTick == tick) {
            return;
        }
        LAST_SEND_TICK.put(entity.method_5628(), tick);
        // This is a squared distance: 65536 is 256 blocks, and beyond that nothing is updated or
        // sent.
        if (mc.field_1724.method_5858(entity) > 65536.0) {
            return;
        }
        GeoBone napeBone = getGeoModel().getAnimationProcessor().getBone("nape_hitbox");
        GeoBone eyeBone = getGeoModel().getAnimationProcessor().getBone("eye_hitbox");
        if (napeBone == null && eyeBone == null) {
            return;
        }
        // Position and body yaw are interpolated by partialTick to match the frame just drawn.
        class_243 origin = entity.method_30950(partialTick);
        float yaw = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);
        // The nape point comes from the entity's fixed offset formula. The nape_hitbox bone only
        // takes part in the presence check above.
        class_243 nape = entity.getNapeHitboxCenter(origin, yaw);
        // Without an eye bone the eye point is the zero vector, and that is what gets sent.
        class_243 eyePos = eyeBone == null ? class_243.field_1353
                : TitanBoneCache.getAnimatedBoneWorldPos(eyeBone, origin, yaw);
        ColossalTitanNapeEntity renderNape = ColossalTitanNapeEntity
                .getClientInstance(entity.method_5628());
        if (renderNape != null) {
            renderNape.setRendererPosition(nape.field_1352, nape.field_1351, nape.field_1350);
        }
        ColossalTitanEyeEntity renderEye = ColossalTitanEyeEntity
                .getClientInstance(entity.method_5628());
        if (renderEye != null && eyeBone != null) {
            renderEye.setRendererPosition(eyePos.field_1352, eyePos.field_1351, eyePos.field_1350);
        }
        ClientPlayNetworking.send(
                new HitboxBoneSyncPayload(
                        entity.method_5628(),
                        nape.field_1352, nape.field_1351, nape.field_1350,
                        eyePos.field_1352, eyePos.field_1351, eyePos.field_1350));
    }

    @Override
    protected float getDeathMaxRotation(HalfColossalTitanEntity animatable) {
        return 0.0f;
    }
}

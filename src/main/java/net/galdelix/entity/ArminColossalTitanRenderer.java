/*
 * Renders the titan through GeckoLib, then pushes the animated world positions of its nape and eye
 * hitbox bones to the matching client hitbox entities and to the server. Sending happens at most
 * once per world tick per entity, tracked through lastSendTick, and is skipped when the local
 * player is more than 64 blocks away.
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
public class ArminColossalTitanRenderer extends GeoEntityRenderer<ArminColossalTitanEntity> {

    /**
     * Maps each entity id to the world time of its last send, so several render frames within one
     * tick produce a single packet.
     */
    private static final Map<Integer, Long> lastSendTick = new HashMap<>();

    public ArminColossalTitanRenderer(class_5617.class_5618 renderManager) {
        super(renderManager, new ArminColossalTitanModel());
        this.field_4673 = 4.0f;
    }

    @Override
    public void method_3936(ArminColossalTitanEntity entity, float entityYaw, float partialTick,
                            class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // Runs after the parent render so the bone lookups see the pose posed for this frame.
        syncHitboxBones(entity, partialTick);
    }

    private void syncHitboxBones(ArminColossalTitanEntity entity, float partialTick) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        long currentTick = entity.method_37908().method_8510();
        Long lastTick = lastSendTick.get(entity.method_5628());
        if (lastTick != null && lastTick == currentTick) return;
        // The tick is recorded before the distance check, so a distant titan is not checked again
        // within the same tick.
        lastSendTick.put(entity.method_5628(), currentTick);

        double distSq = mc.field_1724.method_5858(entity);
        // Compares squared distances against 4096 (64 blocks squared) to avoid a square root.
        if (distSq > 64 * 64) return;

        GeoBone napeBone = this.getGeoModel().getAnimationProcessor().getBone("nape_hitbox");
        GeoBone eyeBone  = this.getGeoModel().getAnimationProcessor().getBone("eye_hitbox");
        // Goes on if at least one bone exists; a missing bone leaves its coordinates at 0.
        if (napeBone == null && eyeBone == null) return;

        class_243 entityPos = entity.method_30950(partialTick);
        // Interpolates body yaw between the previous and current value so positions follow the
        // rendered frame.
        float yBodyRot = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);

        double napeX = 0, napeY = 0, napeZ = 0;
        double eyeX  = 0, eyeY  = 0, eyeZ  = 0;

        if (napeBone != null) {
            class_243 pos = TitanBoneCache.getAnimatedBoneWorldPos(napeBone, entityPos, yBodyRot);
            napeX = pos.field_1352; napeY = pos.field_1351; napeZ = pos.field_1350;
        }
        if (eyeBone != null) {
            class_243 pos = TitanBoneCache.getAnimatedBoneWorldPos(eyeBone, entityPos, yBodyRot);
            eyeX = pos.field_1352; eyeY = pos.field_1351; eyeZ = pos.field_1350;
        }

        ColossalTitanNapeEntity napeEntity =
                ColossalTitanNapeEntity.getClientInstance(entity.method_5628());
        if (napeEntity != null && napeBone != null) {
            napeEntity.setRendererPosition(napeX, napeY, napeZ);
        }

        ColossalTitanEyeEntity eyeEntity =
                ColossalTitanEyeEntity.getClientInstance(entity.method_5628());
        if (eyeEntity != null && eyeBone != null) {
            eyeEntity.setRendererPosition(eyeX, eyeY, eyeZ);
        }

        // The payload always carries both positions, including zeros for any bone that was not
        // found.
        ClientPlayNetworking.send(new HitboxBoneSyncPayload(
                entity.method_5628(), napeX, napeY, napeZ, eyeX, eyeY, eyeZ));
    }
}

/*
 * Renders the titan through GeckoLib; after each render call it reads three named bones. It moves
 * this client's nape and eye hitbox entities to them and reports nape, eye and grab positions to
 * the server. A static map keyed by entity id holds the world time of the last send, so this runs
 * at most once per tick per titan however many frames are drawn. Titans more than 64 blocks from
 * the local player, or whose model has neither a nape nor an eye bone, are not synced.
 */
package net.galdelix.entity;

import daot.TitanBoneCache;
import daot.network.GrabBoneSyncPayload;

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
import net.galdelix.network.FoundingTitanHitboxSyncPacket;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders the Founding Titan and, once per game tick, syncs its nape, eye and grab hitbox bones
 * to the companion hitbox entities and the server.
 */
@Environment(EnvType.CLIENT)
public class FoundingTitanRenderer extends GeoEntityRenderer<FoundingTitanEntity> {

    private static final Map<Integer, Long> lastSendTick = new HashMap<>();

    public FoundingTitanRenderer(class_5617.class_5618 renderManager) {
        super(renderManager, new FoundingTitanModel());
        this.field_4673 = 8.0f;
    }

    @Override
    public void method_3936(FoundingTitanEntity entity, float entityYaw, float partialTick,
                          class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        syncHitboxBones(entity, partialTick);
    }

    private void syncHitboxBones(FoundingTitanEntity entity, float partialTick) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        long currentTick = entity.method_37908().method_8510();
        // put records the current time before the distance check, so a far-away titan still has
        // its tick stored; the previous value shows whether this frame repeats a tick already
        // handled.
        Long lastTick = lastSendTick.put(entity.method_5628(), currentTick);
        if (lastTick != null && lastTick == currentTick) return;
        if (mc.field_1724.method_5858(entity) > 64.0 * 64.0) return;

        GeoBone napeBone = this.getGeoModel().getAnimationProcessor().getBone("nape_hitbox");
        GeoBone eyeBone = this.getGeoModel().getAnimationProcessor().getBone("eye_hitbox");
        GeoBone grabBone = this.getGeoModel().getAnimationProcessor().getBone("grab_hitbox");
        // With both bones absent the method returns before the grab bone is read, so no grab
        // position is sent either.
        if (napeBone == null && eyeBone == null) return;

        // The interpolated position and body yaw for this partial tick keep the hitboxes aligned
        // with the drawn model between ticks.
        class_243 entityPos = entity.method_30950(partialTick);
        float yBodyRot = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);
        // A missing bone gives the zero vector, which is still sent in the server packet below.
        class_243 nape = napeBone == null ? class_243.field_1353 : TitanBoneCache.getAnimatedBoneWorldPos(napeBone, entityPos, yBodyRot);
        class_243 eye = eyeBone == null ? class_243.field_1353 : TitanBoneCache.getAnimatedBoneWorldPos(eyeBone, entityPos, yBodyRot);

        // Client hitbox instances are found by the titan's entity id and moved only when both the
        // instance and its bone exist.
        FoundingTitanNapeEntity napeEntity = FoundingTitanNapeEntity.getClientInstance(entity.method_5628());
        if (napeEntity != null && napeBone != null) {
            napeEntity.setRendererPosition(nape.field_1352, nape.field_1351, nape.field_1350);
        }
        FoundingTitanEyeEntity eyeEntity = FoundingTitanEyeEntity.getClientInstance(entity.method_5628());
        if (eyeEntity != null && eyeBone != null) {
            eyeEntity.setRendererPosition(eye.field_1352, eye.field_1351, eye.field_1350);
        }
        ClientPlayNetworking.send(new FoundingTitanHitboxSyncPacket(entity.method_5628(),
                nape.field_1352, nape.field_1351, nape.field_1350, eye.field_1352, eye.field_1351, eye.field_1350));

        if (grabBone != null) {
            class_243 grab = TitanBoneCache.getAnimatedBoneWorldPos(grabBone, entityPos, yBodyRot);
            ClientPlayNetworking.send(new GrabBoneSyncPayload(entity.method_5628(), grab.field_1352, grab.field_1351, grab.field_1350));
        }
    }
}

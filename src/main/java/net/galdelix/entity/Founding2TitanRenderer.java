/*
 * Draws the titan's GeckoLib model scaled by SCALE. After each draw it turns the animated
 * nape_hitbox, eye_hitbox and grab_hitbox bones into world positions. Those positions move the
 * client's own nape, eye and grab hitbox entities directly, and are also sent to the server in
 * FoundingTitanHitboxSyncPacket and GrabBoneSyncPayload. Sending happens at most once per world
 * tick per titan, and only within 64 blocks of the local player. While a grab is active, the
 * grabbed passenger is snapped to the grab bone on every frame.
 */
package net.galdelix.entity;

import daot.TitanBoneCache;
import daot.network.GrabBoneSyncPayload;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.galdelix.network.FoundingTitanHitboxSyncPacket;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Environment(EnvType.CLIENT)
public class Founding2TitanRenderer extends GeoEntityRenderer<Founding2TitanEntity> {

    /**
     * Scale applied both to the pose stack and, through scaleBonePosition, to bone offsets, so the
     * hitboxes line up with what is drawn.
     */
    private static final double SCALE = 4.6666666666666666d;

    // Throttle: only send hitbox bone sync once per world tick per entity
    private static final Map<Integer, Long> lastSendTick = new HashMap<>();

    public Founding2TitanRenderer(class_5617.class_5618 renderManager) {
        super(renderManager, new Founding2TitanModel());
        this.field_4673 = 8.0f;
    }

    @Override
    public void method_3936(Founding2TitanEntity entity, float entityYaw, float partialTick,
                          class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // The scale is pushed and popped around the draw so it does not carry into later
        // rendering; the bone sync runs after the pop and applies the scale itself.
        poseStack.method_22903();
        poseStack.method_22905((float) SCALE, (float) SCALE, (float) SCALE);

        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        poseStack.method_22909();

        // Sync hitbox sub-entities (nape/eye) from animated bone positions
        syncHitboxBones(entity, partialTick);

        // Grab phase: snap the grabbed player to the grab_hitbox bone every frame (no interpolation)
        snapGrabbedToBone(entity, partialTick);
    }

    /** Snap the grabbed player instantly to the animated grab_hitbox bone position each frame. */
    private void snapGrabbedToBone(Founding2TitanEntity entity, float partialTick) {
        // Phase 0 means no grab. Without a grab instance, or with no passenger, there is nothing
        // to move.
        if (entity.getGrabPhase() == 0) return;
        Founding2TitanGrabEntity grab = Founding2TitanGrabEntity.getClientInstance(entity.method_5628());
        if (grab == null || grab.method_5685().isEmpty()) return;

        GeoBone grabBone = this.getGeoModel().getAnimationProcessor().getBone("grab_hitbox");
        if (grabBone == null) return;

        class_243 entityPos = entity.method_30950(partialTick);
        // Body yaw is interpolated by partialTick between its previous and current values,
        // matching the frame being drawn.
        float yBodyRot = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);

        class_243 bonePos = scaleBonePosition(entityPos, TitanBoneCache.getAnimatedBoneWorldPos(grabBone, entityPos, yBodyRot));

        grab.setRendererPosition(bonePos.field_1352, bonePos.field_1351, bonePos.field_1350);
        // Snap all fields so there is zero interpolation lag
        class_1297 passenger = grab.method_5685().get(0);
        // The bone position is treated as the passenger's centre, so half its height is subtracted
        // to get feet Y, as the hitbox entities do.
        double cy = bonePos.field_1351 - (double)(passenger.method_17682() / 2.0f);
        passenger.method_5814(bonePos.field_1352, cy, bonePos.field_1350);
        passenger.field_6014 = bonePos.field_1352; passenger.field_6036 = cy; passenger.field_5969 = bonePos.field_1350;
        passenger.field_6038 = bonePos.field_1352; passenger.field_5971 = cy; passenger.field_5989 = bonePos.field_1350;
    }

    private void syncHitboxBones(Founding2TitanEntity entity, float partialTick) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        // Throttle: one send per world tick per entity
        long currentTick = entity.method_37908().method_8510();
        Long lastTick = lastSendTick.get(entity.method_5628());
        // Rendering runs every frame, often several times per tick. The tick is recorded before
        // the distance cull, so a titan out of range still uses up its send for that tick.
        if (lastTick != null && lastTick == currentTick) return;
        lastSendTick.put(entity.method_5628(), currentTick);

        // Distance cull: only send if player is within 64 blocks
        double distSq = mc.field_1724.method_5858(entity);
        if (distSq > 64.0 * 64.0) return;

        // Look up the tracked bones
        GeoBone napeBone = this.getGeoModel().getAnimationProcessor().getBone("nape_hitbox");
        GeoBone eyeBone = this.getGeoModel().getAnimationProcessor().getBone("eye_hitbox");
        GeoBone grabBone = this.getGeoModel().getAnimationProcessor().getBone("grab_hitbox");

        // Without both the nape and eye bones nothing is sent, not even the grab bone. If only one
        // of the two is missing, its coordinates are sent as zeros.
        if (napeBone == null && eyeBone == null) return;

        class_243 entityPos = entity.method_30950(partialTick);
        float yBodyRot = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);

        // Compute world positions for nape and eye bones
        double napeX = 0, napeY = 0, napeZ = 0;
        double eyeX = 0, eyeY = 0, eyeZ = 0;

        if (napeBone != null) {
            class_243 pos = scaleBonePosition(entityPos, TitanBoneCache.getAnimatedBoneWorldPos(napeBone, entityPos, yBodyRot));
            napeX = pos.field_1352;
            napeY = pos.field_1351;
            napeZ = pos.field_1350;
        }

        if (eyeBone != null) {
            class_243 pos = scaleBonePosition(entityPos, TitanBoneCache.getAnimatedBoneWorldPos(eyeBone, entityPos, yBodyRot));
            eyeX = pos.field_1352;
            eyeY = pos.field_1351;
            eyeZ = pos.field_1350;
        }

        // Update local client instances immediately (no packet round-trip)
        Founding2TitanNapeEntity napeEntity = Founding2TitanNapeEntity.getClientInstance(entity.method_5628());
        if (napeEntity != null && napeBone != null) {
            napeEntity.setRendererPosition(napeX, napeY, napeZ);
        }

        Founding2TitanEyeEntity eyeEntity = Founding2TitanEyeEntity.getClientInstance(entity.method_5628());
        if (eyeEntity != null && eyeBone != null) {
            eyeEntity.setRendererPosition(eyeX, eyeY, eyeZ);
        }

        // Send nape/eye positions to the server
        ClientPlayNetworking.send(new FoundingTitanHitboxSyncPacket(
                entity.method_5628(), napeX, napeY, napeZ, eyeX, eyeY, eyeZ
        ));

        // Grab bone: send its position when the bone exists
        if (grabBone != null) {
            class_243 grabPos = scaleBonePosition(entityPos, TitanBoneCache.getAnimatedBoneWorldPos(grabBone, entityPos, yBodyRot));
            ClientPlayNetworking.send(new GrabBoneSyncPayload(
                    entity.method_5628(), grabPos.field_1352, grabPos.field_1351, grabPos.field_1350
            ));

            Founding2TitanGrabEntity grabEntity = Founding2TitanGrabEntity.getClientInstance(entity.method_5628());
            if (grabEntity != null) {
                grabEntity.setRendererPosition(grabPos.field_1352, grabPos.field_1351, grabPos.field_1350);
            }
        }
    }

    /**
     * Scales the bone's offset from the entity by SCALE around the entity position. Example: an
     * entity at Y 64 and a bone at Y 65.5 give an offset of 1.5, scaled to 7.0, so the returned Y
     * is 71.
     */
    private class_243 scaleBonePosition(class_243 entityPos, class_243 worldBonePos) {
        return entityPos.method_1019(worldBonePos.method_1020(entityPos).method_1021(SCALE));
    }
}

package net.galdelix.entity;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Environment(EnvType.CLIENT)
public class Attack3TitanRenderer extends GeoEntityRenderer<Attack3TitanEntity> {

    /** Last tick for which a hitbox sync packet was sent, per entity — at most one sync per tick. */
    private static final Map<Integer, Long> lastSendTick = new HashMap<>();

    public Attack3TitanRenderer(class_5617.class_5618 renderManager) {
        super(renderManager, new Attack3TitanModel());
        this.field_4673 = 2.0f; // Large titan shadow
    }

    /**
     * Bone positions are read from the shared model's animation processor, so they reflect this
     * titan only right after super.method_3936 has animated it.
     */
    @Override
    public void method_3936(Attack3TitanEntity entity, float entityYaw, float partialTick,
            class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // Render the titan model
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        // After geo bones are populated, sync hitbox entities + send server sync packet
        syncHitboxBones(entity, partialTick);

        // Snap the local rider to the grab_hitbox bone's animated world position each frame.
        snapGrabbedToBone(entity, partialTick);
    }

    /** Moves the grab anchor and its first passenger to the grab_hitbox bone's world position. */
    private void snapGrabbedToBone(Attack3TitanEntity entity, float partialTick) {
        int phase = entity.getGrabPhase();
        // Nothing to snap while the grab phase is 0.
        if (phase == 0) return;

        Attack3TitanGrabEntity grab = Attack3TitanGrabEntity.getClientInstance(entity.method_5628());
        // Only the first passenger is positioned, so an anchor with no riders is skipped.
        if (grab == null || grab.method_5685().isEmpty()) return;

        GeoBone grabBone = getGeoModel().getAnimationProcessor().getBone("grab_hitbox");
        if (grabBone == null) return;

        class_243 entityPos = entity.method_30950(partialTick);
        // Body yaw is interpolated the same way as the rendered model, so the bone position
        // matches what is on screen this frame.
        float yBodyRot = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);
        class_243 bonePos = daot.TitanBoneCache.getAnimatedBoneWorldPos(grabBone, entityPos, yBodyRot);

        // Grab anchor moves with the bone
        grab.setRendererPosition(bonePos.field_1352, bonePos.field_1351, bonePos.field_1350);

        // Rider: center it vertically on the bone position
        class_1297 passenger = grab.method_5685().get(0);
        // Puts the rider's middle on the bone, e.g. bone y 100.0 and height 1.8 give cy 99.1.
        double cy = bonePos.field_1351 - passenger.method_17682() / 2.0;
        passenger.method_5814(bonePos.field_1352, cy, bonePos.field_1350);
        // Previous and current positions are equal, so partial-tick interpolation has nothing to
        // blend and the rider shows no lag.
        passenger.field_6014 = bonePos.field_1352;
        passenger.field_6036 = cy;
        passenger.field_5969 = bonePos.field_1350;
        // Last render position too — skip interpolation so rider follows bone instantly
        passenger.field_6038 = bonePos.field_1352;
        passenger.field_5971 = cy;
        passenger.field_5989 = bonePos.field_1350;
    }




    /** Reads the animated hitbox bone world positions from the Geckolib model,
     *  sends them to the server (packet) and updates the local client
     *  instances directly. */
    private void syncHitboxBones(Attack3TitanEntity entity, float partialTick) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // The distance check and world time below need both a local player and a world.
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        // Rendering runs every frame, many times per tick. Recording the tick before the distance
        // check limits each titan to one attempt per world tick, even when out of range.
        long currentTick = entity.method_37908().method_8510();
        Long lastTick = lastSendTick.get(entity.method_5628());
        if (lastTick != null && lastTick == currentTick) return;
        lastSendTick.put(entity.method_5628(), currentTick);

        double distSq = mc.field_1724.method_5858(entity);
        // Squared distance is compared to avoid a square root. 64 * 64 = 4096 means a 64-block
        // radius.
        if (distSq > 64 * 64) return; // too far away to sync

        var napeBone = getGeoModel().getAnimationProcessor().getBone("nape_hitbox");
        var eyeBone = getGeoModel().getAnimationProcessor().getBone("eye_hitbox");
        var grabBone = getGeoModel().getAnimationProcessor().getBone("grab_hitbox");

        // With neither nape nor eye bone, nothing is sent, including the grab position.
        if (napeBone == null && eyeBone == null) return;

        class_243 entityPos = entity.method_30950(partialTick);
        float yBodyRot = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);

        // A missing bone is sent to the server as 0, 0, 0.
        double napeX = 0, napeY = 0, napeZ = 0;
        double eyeX = 0, eyeY = 0, eyeZ = 0;

        if (napeBone != null) {
            class_243 pos = daot.TitanBoneCache.getAnimatedBoneWorldPos(napeBone, entityPos, yBodyRot);
            napeX = pos.field_1352;
            napeY = pos.field_1351;
            napeZ = pos.field_1350;
        }

        if (eyeBone != null) {
            class_243 pos = daot.TitanBoneCache.getAnimatedBoneWorldPos(eyeBone, entityPos, yBodyRot);
            eyeX = pos.field_1352;
            eyeY = pos.field_1351;
            eyeZ = pos.field_1350;
        }

        // Update client instances directly
        Attack3TitanNapeEntity napeEntity = Attack3TitanNapeEntity.getClientInstance(entity.method_5628());
        // The bone check keeps the 0, 0, 0 placeholder off the local instance.
        if (napeEntity != null && napeBone != null) {
            napeEntity.setRendererPosition(napeX, napeY, napeZ);
        }
        Attack3TitanEyeEntity eyeEntity = Attack3TitanEyeEntity.getClientInstance(entity.method_5628());
        if (eyeEntity != null && eyeBone != null) {
            eyeEntity.setRendererPosition(eyeX, eyeY, eyeZ);
        }

        // Send packet to server for damage entities sync
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                new net.galdelix.network.FoundingTitanHitboxSyncPacket(
                        entity.method_5628(), napeX, napeY, napeZ, eyeX, eyeY, eyeZ));


        // Send grab_hitbox bone position to the server.
        if (grabBone != null) {
            // The grab position goes out in its own payload, independent of the nape/eye packet.
            class_243 grabPos = daot.TitanBoneCache.getAnimatedBoneWorldPos(grabBone, entityPos, yBodyRot);
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                    new daot.network.GrabBoneSyncPayload(entity.method_5628(), grabPos.field_1352, grabPos.field_1351, grabPos.field_1350));
            // Update the local client-side grab anchor
            var grabEntity = Attack3TitanGrabEntity.getClientInstance(entity.method_5628());
            if (grabEntity != null) {
                grabEntity.setRendererPosition(grabPos.field_1352, grabPos.field_1351, grabPos.field_1350);
            }
        }
    }
}

/*
 * Draws the titan through GeckoLib, then uses the animated bone positions to drive its hitbox
 * helper entities. Once per client tick, and only for a titan within 64 blocks of the local
 * player, syncHitboxBones finds the world points of the nape, eye and grab bones. It moves the
 * client nape and eye entities there and sends the points to the server in
 * FoundingTitanHitboxSyncPacket and GrabBoneSyncPayload. On every frame during a grab phase,
 * snapGrabbedToBone pins the grab entity and its first passenger to the grab bone. Both helpers
 * run after the superclass render call.
 */
package net.galdelix.entity;

import daot.TitanBoneCache;
import daot.network.GrabBoneSyncPayload;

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

import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Environment(EnvType.CLIENT)
public class Attack2TitanRenderer extends GeoEntityRenderer<Attack2TitanEntity> {

    public Attack2TitanRenderer(class_5617.class_5618 renderManager) {
        super(renderManager, new Attack2TitanModel());
        this.field_4673 = 2.0f;
    }

    @Override
    public void method_3936(Attack2TitanEntity entity, float entityYaw, float partialTick,
                     class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        syncHitboxBones(entity, partialTick);
        snapGrabbedToBone(entity, partialTick);
    }

    /**
     * Client tick of the last send, keyed by titan entity id; each id's entry is overwritten on
     * every new tick.
     */
    private static final Map<Integer, Long> lastSendTick = new HashMap<>();

    /**
     * While the titan is in a grab phase, snaps the grab entity and its passenger
     * to the model's {@code grab_hitbox} bone every frame.
     */
    private void snapGrabbedToBone(Attack2TitanEntity entity, float partialTick) {
        // Grab phase 0 means no grab; without a registered grab entity carrying a passenger, or
        // without the bone, there is nothing to move.
        if (entity.getGrabPhase() == 0) return;
        Attack2TitanGrabEntity grab = Attack2TitanGrabEntity.getClientInstance(entity.method_5628());
        if (grab == null) return;
        if (grab.method_5685().isEmpty()) return;
        var grabBone = this.getGeoModel().getAnimationProcessor().getBone("grab_hitbox");
        if (grabBone == null) return;

        class_243 entityPos = entity.method_30950(partialTick);
        // Body yaw is interpolated with the partial tick, like the position above, so the bone
        // point matches the frame being drawn.
        float yBodyRot = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);
        class_243 bonePos = TitanBoneCache.getAnimatedBoneWorldPos(grabBone, entityPos, yBodyRot);

        // Drive the grab entity itself and the carried passenger every frame.
        grab.setRendererPosition(bonePos.field_1352, bonePos.field_1351, bonePos.field_1350);

        class_1297 passenger = grab.method_5685().get(0);
        // The bone point is treated as the passenger's centre, and all three coordinate triples on
        // the passenger get the same values, so every stored position agrees with the bone for
        // this frame.
        double cy = bonePos.field_1351 - (double) passenger.method_17682() / 2.0;
        passenger.method_5814(bonePos.field_1352, cy, bonePos.field_1350);
        passenger.field_6014 = bonePos.field_1352;
        passenger.field_6036 = cy;
        passenger.field_5969 = bonePos.field_1350;
        passenger.field_6038 = bonePos.field_1352;
        passenger.field_5971 = cy;
        passenger.field_5989 = bonePos.field_1350;
    }

    private void syncHitboxBones(Attack2TitanEntity entity, float partialTick) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        // Only the first method_3936 call of each client tick sends positions.
        long currentTick = entity.method_37908().method_8510();
        Long lastTick = lastSendTick.get(entity.method_5628());
        if (lastTick != null && lastTick == currentTick) return;
        lastSendTick.put(entity.method_5628(), currentTick);

        // Range gate: skip titans farther than 64 blocks.
        double distSq = mc.field_1724.method_5858(entity);
        // 64 squared is 4096: a titan 70 blocks away gives 4900 and is skipped, after this tick
        // has already been recorded as sent.
        if (distSq > 64.0 * 64.0) return;

        var napeBone = this.getGeoModel().getAnimationProcessor().getBone("nape_hitbox");
        var eyeBone  = this.getGeoModel().getAnimationProcessor().getBone("eye_hitbox");
        var grabBone = this.getGeoModel().getAnimationProcessor().getBone("grab_hitbox");
        // Nothing is sent unless a nape or eye bone exists; if only one does, the other goes out
        // as 0, 0, 0 from the defaults below.
        if (napeBone == null && eyeBone == null) return;

        class_243 entityPos = entity.method_30950(partialTick);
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

        // Move the client-side nape and eye entities to the same bone positions
        // that are sent to the server.
        var napeEntity = net.galdelix.entity.Attack2TitanNapeEntity.getClientInstance(entity.method_5628());
        if (napeEntity != null && napeBone != null) {
            // setRendererPosition also flags the nape so its next client tick keeps this point
            // instead of the static offset.
            napeEntity.setRendererPosition(napeX, napeY, napeZ);
        }
        var eyeEntity = net.galdelix.entity.Attack2TitanEyeEntity.getClientInstance(entity.method_5628());
        if (eyeEntity != null && eyeBone != null) {
            eyeEntity.setRendererPosition(eyeX, eyeY, eyeZ);
        }

        // One packet carries both nape and eye points for this titan's entity id.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
            new net.galdelix.network.FoundingTitanHitboxSyncPacket(
                entity.method_5628(), napeX, napeY, napeZ, eyeX, eyeY, eyeZ));

        // Send the grab bone position to the server as well.
        if (grabBone != null) {
            class_243 grabPos = TitanBoneCache.getAnimatedBoneWorldPos(grabBone, entityPos, yBodyRot);
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                new GrabBoneSyncPayload(
                    entity.method_5628(), grabPos.field_1352, grabPos.field_1351, grabPos.field_1350));
            // Also snap the client-side grab entity so the held player's render
            // follows the bone between packets.
            var grabEntity = net.galdelix.entity.Attack2TitanGrabEntity.getClientInstance(entity.method_5628());
            if (grabEntity != null) {
                grabEntity.setRendererPosition(grabPos.field_1352, grabPos.field_1351, grabPos.field_1350);
            }
        }
    }
}

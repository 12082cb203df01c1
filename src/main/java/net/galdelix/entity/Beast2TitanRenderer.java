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

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders the Beast2 titan, then each frame moves its nape, eye and grab helper entities onto the
 * animated bones and reports those positions to the server.
 */
@Environment(EnvType.CLIENT)
public class Beast2TitanRenderer extends GeoEntityRenderer<Beast2TitanEntity> {

    /** Tracks last tick we sent packets per entity to avoid duplicate sends. */
    private static final Map<Integer, Long> lastSendTick = new HashMap<>();

    public Beast2TitanRenderer(class_5617.class_5618 renderManager) {
        super(renderManager, new Beast2TitanModel());
        this.field_4673 = 2.0f;
    }

    @Override
    public void method_3936(Beast2TitanEntity entity, float entityYaw, float partialTick,
                       class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // The parent render runs first, so the bone lookups below read the pose it just applied.
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        syncHitboxBones(entity, partialTick);
        // Unlike syncHitboxBones, this runs on every frame and is not limited to once per tick or
        // to a range.
        snapGrabbedToBone(entity, partialTick);
    }

    /**
     * Snaps the grabbed player's client-side position to the grab_hitbox bone every frame,
     * eliminating any lag between the GeckoLib animation and the entity collision box.
     */
    private void snapGrabbedToBone(Beast2TitanEntity entity, float partialTick) {
        // There is nothing to snap while getGrabPhase() is 0 or the grab entity has no passengers.
        if (entity.getGrabPhase() == 0) return;
        Beast2TitanGrabEntity grab = Beast2TitanGrabEntity.getClientInstance(entity.method_5628());
        if (grab == null || grab.method_5685().isEmpty()) return;

        var bone = this.getGeoModel().getAnimationProcessor().getBone("grab_hitbox");
        if (bone == null) return;

        class_243 entityPos = entity.method_30950(partialTick);
        // The yaw is blended with partialTick, just as entityPos is, so the bone lands where the
        // model was drawn this frame.
        float yBodyRot = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);
        class_243 bonePos = TitanBoneCache.getAnimatedBoneWorldPos(bone, entityPos, yBodyRot);

        // Sync grab hitbox visual node
        grab.setRendererPosition(bonePos.field_1352, bonePos.field_1351, bonePos.field_1350);

        class_1297 passenger = grab.method_5685().get(0);
        // The passenger is lowered by half of method_17682(); for example, bone Y 70.0 with 1.8
        // gives 69.1.
        double py = bonePos.field_1351 - passenger.method_17682() / 2.0;
        passenger.method_5814(bonePos.field_1352, py, bonePos.field_1350);
        // Both field triples are overwritten with the same coordinates passed to method_5814, so
        // nothing older remains in them.
        passenger.field_6038 = bonePos.field_1352;
        passenger.field_5971 = py;
        passenger.field_5989 = bonePos.field_1350;
        passenger.field_6014 = bonePos.field_1352;
        passenger.field_6036 = py;
        passenger.field_5969 = bonePos.field_1350;
    }

    private void syncHitboxBones(Beast2TitanEntity entity, float partialTick) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        // Throttle: each entity only sends hitbox packets ONCE per game tick
        long currentTick = entity.method_37908().method_8510();
        Long lastTick = lastSendTick.get(entity.method_5628());
        if (lastTick != null && lastTick == currentTick) return;
        lastSendTick.put(entity.method_5628(), currentTick);

        // Only sync when the Beast2 Titan is within 64 blocks of the player (64^2 = 4096)
        double distSq = mc.field_1724.method_5858(entity);
        // At 65 blocks the squared distance is 4225, so the titan is skipped.
        if (distSq > 4096.0) return;

        var bakedAnim = this.getGeoModel().getAnimationProcessor();

        var napeBone = bakedAnim.getBone("nape_hitbox");
        var eyeBone = bakedAnim.getBone("eye_hitbox");
        var grabBone = bakedAnim.getBone("grab_hitbox");
        // If only one of the two bones exists, the missing one is sent as 0, 0, 0.
        if (napeBone == null && eyeBone == null) return;

        class_243 entityPos = entity.method_30950(partialTick);
        float yBodyRot = class_3532.method_17821(partialTick, entity.field_6220, entity.field_6283);

        // Resolve nape bone world position
        double napeX = 0, napeY = 0, napeZ = 0;
        if (napeBone != null) {
            class_243 pos = TitanBoneCache.getAnimatedBoneWorldPos(napeBone, entityPos, yBodyRot);
            napeX = pos.field_1352;
            napeY = pos.field_1351;
            napeZ = pos.field_1350;
        }

        // Resolve eye bone world position
        double eyeX = 0, eyeY = 0, eyeZ = 0;
        if (eyeBone != null) {
            class_243 pos = TitanBoneCache.getAnimatedBoneWorldPos(eyeBone, entityPos, yBodyRot);
            eyeX = pos.field_1352;
            eyeY = pos.field_1351;
            eyeZ = pos.field_1350;
        }

        // Directly push client-side positions to all child entities IMMEDIATELY
        Beast2TitanNapeEntity napeEntity = Beast2TitanNapeEntity.getClientInstance(entity.method_5628());
        // A child entity is moved only when its own bone exists, so it never receives the zero
        // placeholder.
        if (napeEntity != null && napeBone != null) {
            napeEntity.setRendererPosition(napeX, napeY, napeZ);
        }
        Beast2TitanEyeEntity eyeEntity = Beast2TitanEyeEntity.getClientInstance(entity.method_5628());
        if (eyeEntity != null && eyeBone != null) {
            eyeEntity.setRendererPosition(eyeX, eyeY, eyeZ);
        }

        // Send combined packet to server (only once per tick)
        ClientPlayNetworking.send(new FoundingTitanHitboxSyncPacket(
                entity.method_5628(),
                napeX, napeY, napeZ,
                eyeX, eyeY, eyeZ));

        // Sync grab hitbox position & directly push to client-side grab entity
        if (grabBone != null) {
            // The grab position goes in its own packet, sent only when the bone exists, under the
            // same tick and range limits.
            class_243 grabPos = TitanBoneCache.getAnimatedBoneWorldPos(grabBone, entityPos, yBodyRot);

            // Send grab bone position to server for authoritative position sync
            ClientPlayNetworking.send(new GrabBoneSyncPayload(
                    entity.method_5628(), grabPos.field_1352, grabPos.field_1351, grabPos.field_1350));

            // Directly push grab hitbox position client-side for instant visual update
            Beast2TitanGrabEntity grabEntity = Beast2TitanGrabEntity.getClientInstance(entity.method_5628());
            if (grabEntity != null) {
                grabEntity.setRendererPosition(grabPos.field_1352, grabPos.field_1351, grabPos.field_1350);
            }
        }
    }
}
